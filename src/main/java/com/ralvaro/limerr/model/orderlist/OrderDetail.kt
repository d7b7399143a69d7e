/*
 * One order line, with its quantity and price arriving as strings, not numbers.
 */
package com.ralvaro.limerr.model.orderlist

import java.io.Serializable

data class OrderDetail(
    val pricelookup_name: String? = null,
    val pricelookup_qty: String? = null,
    val pricelookup_item_price: String? = null
) : Serializable
