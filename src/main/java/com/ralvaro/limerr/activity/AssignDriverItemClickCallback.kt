package com.ralvaro.limerr.activity

import com.ralvaro.limerr.interfaces.ItemClickCallback
import com.ralvaro.limerr.model.RiderList

/**
 * Assigns the order to the rider of the tapped row.
 */
class AssignDriverItemClickCallback(
    val riderListArrayList: ArrayList<RiderList>,
    val activity: OrderDetailActivity
) : ItemClickCallback {
    override fun onItemClick(position: Int) {
        activity.assignDriverDialog.dismiss()
        activity.callApiOrderAssign(riderListArrayList[position].id!!)
    }
}
