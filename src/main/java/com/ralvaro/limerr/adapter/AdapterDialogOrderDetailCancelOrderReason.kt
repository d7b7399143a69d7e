/*
 * Lists cancel-order reasons as single text rows and reports the tapped row's position through the
 * item click callback. Each holder is inflated once and rebound with the title of the reason at
 * its index.
 */
package com.ralvaro.limerr.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ralvaro.limerr.R
import com.ralvaro.limerr.interfaces.ItemClickCallback
import com.ralvaro.limerr.model.CancelOrderReason

import java.util.ArrayList

class AdapterDialogOrderDetailCancelOrderReason(
    val mContext: Context,
    val cancelOrderReasonArrayList: ArrayList<CancelOrderReason>,
    val itemClickCallback: ItemClickCallback
):  RecyclerView.Adapter<AdapterDialogOrderDetailCancelOrderReason.ViewHolder>(
) {
    
    class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView) {
        var tvItemDialogOrderDetailCancelOrderReason: TextView = itemView.findViewById(R.id.tvItemDialogOrderDetailCancelOrderReason)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_dialog_order_detail_cancel_order_reason,parent,false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        
        val cancelOrderReason = cancelOrderReasonArrayList[position]
        
        // Only the title is shown, and any other fields of the reason are not bound.
        holder.tvItemDialogOrderDetailCancelOrderReason.text = cancelOrderReason.title

        // The whole text view is the tap target. The caller gets an index, not the reason, and has
        // to look it up in the same list.
        holder.tvItemDialogOrderDetailCancelOrderReason.setOnClickListener {
            itemClickCallback.onItemClick(position) }

    }

    override fun getItemCount(): Int {
        return cancelOrderReasonArrayList.size
    }

    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }
}
