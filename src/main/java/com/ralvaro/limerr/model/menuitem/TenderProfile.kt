package com.ralvaro.limerr.model.menuitem

import java.io.Serializable

/**
 * A price list; pivot.price is the item's price in it.
 */
data class TenderProfile(
    val id: String? = null,
    val pivot: Pivot? = null
) : Serializable {
    data class Pivot(val price: String? = null) : Serializable
}
