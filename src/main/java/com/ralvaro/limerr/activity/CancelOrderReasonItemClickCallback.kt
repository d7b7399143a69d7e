package com.ralvaro.limerr.activity

import com.ralvaro.limerr.interfaces.ItemClickCallback
import com.ralvaro.limerr.model.CancelOrderReason

/**
 * A chosen reason cancels the order: status "2" with the reason's id.
 */
class CancelOrderReasonItemClickCallback(
    val cancelOrderReasonArrayList: ArrayList<CancelOrderReason>,
    val activity: OrderDetailActivity
) : ItemClickCallback {
    override fun onItemClick(position: Int) {
        activity.cancelOrderReasonDialog.dismiss()
        activity.callApiManagerOrderStatusUpdate("2", cancelOrderReasonArrayList[position].id!!)
    }
}
