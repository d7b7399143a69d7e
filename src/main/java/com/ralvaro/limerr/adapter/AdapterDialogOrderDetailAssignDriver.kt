/*
 * Shows a list of riders as rows with a photo, name and phone, each with an assign button that
 * reports the row's position through the item click callback. RecyclerView calls
 * onCreateViewHolder to inflate a row and cache its child views in ViewHolder, then calls
 * onBindViewHolder to fill that row from the rider at the same index. The adapter keeps the
 * caller's list itself rather than a copy, so getItemCount and binding always read its current
 * contents.
 */
package com.ralvaro.limerr.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ralvaro.limerr.R
import com.ralvaro.limerr.interfaces.ItemClickCallback
import com.ralvaro.limerr.model.RiderList
import com.ralvaro.limerr.utils.Utils

import de.hdodenhof.circleimageview.CircleImageView

import java.util.ArrayList

class AdapterDialogOrderDetailAssignDriver(
    val mContext: Context,
    val riderListArrayList: ArrayList<RiderList>,
    val itemClickCallback: ItemClickCallback
):  RecyclerView.Adapter<AdapterDialogOrderDetailAssignDriver.ViewHolder>(
) {
    
    class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView) {
        
        var llItemDialogOrderDetailAssignDriver: LinearLayout = itemView.findViewById(R.id.llItemDialogOrderDetailAssignDriver)
        var civItemDialogOrderDetailAssignDriverImage: CircleImageView = itemView.findViewById(R.id.civItemDialogOrderDetailAssignDriverImage)
        var tvItemDialogOrderDetailAssignDriverName: TextView = itemView.findViewById(R.id.tvItemDialogOrderDetailAssignDriverName)
        var tvItemDialogOrderDetailAssignDriverPhone: TextView = itemView.findViewById(R.id.tvItemDialogOrderDetailAssignDriverPhone)
        var btnItemDialogOrderDetailAssignDriver: Button = itemView.findViewById(R.id.btnItemDialogOrderDetailAssignDriver)
        var viewItemDialogOrderDetailAssignDriver: View = itemView.findViewById(R.id.viewItemDialogOrderDetailAssignDriver)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The parent is passed so the row gets the right layout params, and attachToRoot is false
        // because RecyclerView attaches the view itself.
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_dialog_order_detail_assign_driver,parent,false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        
        // Direct indexing relies on position staying below the list size, which holds while
        // getItemCount reflects the list.
        val riderList = riderListArrayList[position]

        //GetImage
        Utils.loadPicture(
            mContext,
            riderList.profile_photo_url,
            R.drawable.img_dummy_user,
            holder.civItemDialogOrderDetailAssignDriverImage
        )

        //GetName
        holder.tvItemDialogOrderDetailAssignDriverName.text =riderList.name

        //GetPhone
        holder.tvItemDialogOrderDetailAssignDriverPhone.text = riderList.phone

        // The divider is hidden only under the last row: with 3 riders, position 2 gets GONE and
        // positions 0 and 1 get VISIBLE. Both branches set a value because recycled holders keep
        // their previous visibility.
        holder.viewItemDialogOrderDetailAssignDriver.visibility =  if (position == riderListArrayList.size - 1) View.GONE else View.VISIBLE

        // The callback gets the position captured at bind time, so the caller resolves the rider
        // from its own list with that index.
        holder.btnItemDialogOrderDetailAssignDriver.setOnClickListener {
            itemClickCallback.onItemClick(position) }

    }

    override fun getItemCount(): Int {
        return riderListArrayList.size
    }

    /**
     * This only delegates to the default, so items have no stable ids.
     */
    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }
}
