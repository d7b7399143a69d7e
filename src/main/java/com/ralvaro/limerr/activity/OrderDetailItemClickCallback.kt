/*
 * Logs the tapped order item's name, looked up by position in the constructor's list.
 */
package com.ralvaro.limerr.activity

import com.ralvaro.limerr.interfaces.ItemClickCallback
import com.ralvaro.limerr.model.orderlist.OrderDetail
import com.ralvaro.limerr.utils.LogHelper

/**
 * Order items are shown only; a tap is logged.
 */
class OrderDetailItemClickCallback(val orderDetailArrayList: ArrayList<OrderDetail>) : ItemClickCallback {
    override fun onItemClick(position: Int) {
        // A position outside the list throws IndexOutOfBoundsException, and a null name is logged
        // as "null".
        LogHelper.d("OrderDetailItemClick", "item: " + orderDetailArrayList[position].pricelookup_name)
    }
}
