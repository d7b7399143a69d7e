/*
 * Shows the line items of one order in a RecyclerView. onCreateViewHolder inflates an
 * item_order_detail row, OrderDetailHolder looks up its child views once, and onBindViewHolder
 * fills in the name, quantity and price from the OrderDetail at that position. The adapter only
 * reads orderDetailArrayList, so whoever changes the list must notify the adapter. A tap on a row
 * goes back through itemClickCallback with that row's position.
 */
package com.ralvaro.limerr.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ralvaro.limerr.AllData
import com.ralvaro.limerr.R
import com.ralvaro.limerr.interfaces.ItemClickCallback
import com.ralvaro.limerr.model.orderlist.OrderDetail

class AdapterOrderDetail(
    val mContext: Context,
    val orderDetailArrayList: ArrayList<OrderDetail>,
    val itemClickCallback: ItemClickCallback
) : RecyclerView.Adapter<AdapterOrderDetail.OrderDetailHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderDetailHolder {
        // Passing parent with attachToRoot false gives the row its layout params from the
        // RecyclerView but leaves attaching to RecyclerView itself.
        var view = LayoutInflater.from(mContext)
        .inflate(R.layout.item_order_detail, parent, false)
        return OrderDetailHolder(view)
    }

    override fun onBindViewHolder(holder: OrderDetailHolder, position: Int) {
        val orderDetail = orderDetailArrayList[position]
        holder.tvItemOrderDetailName.text = orderDetail.pricelookup_name
        holder.tvItemOrderDetailQuantity.text = orderDetail.pricelookup_qty
        // The price string must be non-null and parse as a Double, or binding throws. For example,
        // "49.5" becomes 49.5 before AllData.convertToDecimal formats it, and no rounding happens
        // here.
        holder.tvItemOrderDetailMainPrice.text = AllData.convertToDecimal(orderDetail.pricelookup_item_price!!.toDouble())

        // The listener reports the position captured at bind time, and the callback's owner looks
        // the item up by that index in its own list.
        holder.llItemOrderDetail.setOnClickListener { itemClickCallback.onItemClick(position)}
    }

    override fun getItemCount(): Int {
        return orderDetailArrayList.size
    }

    /**
     * These overrides and getItemViewType only return RecyclerView's defaults, so rows have no
     * stable ids and all share one view type.
     */
    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    /**
     * The findViewById lookups run once per holder, so rebinding a recycled row only sets text.
     */
    class OrderDetailHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var llItemOrderDetail: LinearLayout = itemView.findViewById(R.id.llItemOrderDetail)
        var tvItemOrderDetailName: TextView = itemView.findViewById(R.id.tvItemOrderDetailName)
        var tvItemOrderDetailQuantity: TextView = itemView.findViewById(R.id.tvItemOrderDetailQuantity)
        var tvItemOrderDetailMainPrice: TextView = itemView.findViewById(R.id.tvItemOrderDetailMainPrice)
        var tvItemOrderDetailCutPrice: TextView = itemView.findViewById(R.id.tvItemOrderDetailCutPrice)
        var tvItemOrderDetailSavePrice: TextView = itemView.findViewById(R.id.tvItemOrderDetailSavePrice)
        var tvItemOrderDetailSize: TextView = itemView.findViewById(R.id.tvItemOrderDetailSize)
        var tvItemOrderDetailDesc: TextView = itemView.findViewById(R.id.tvItemOrderDetailDesc)
    }
}
