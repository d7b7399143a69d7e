/*
 * Lists orders as summary rows in a RecyclerView, one item_frag_orders_all view per OrderList.
 * onBindViewHolder writes the id, creation time, a rounded total, a payment label, the customer
 * name, and a phone and address chosen by delivery_type. It then sends taps on the row to
 * itemClickCallback by position. The adapter only reads orderListArrayList, so its owner must
 * notify it after any change.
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
import com.ralvaro.limerr.model.orderlist.OrderList

import kotlin.math.roundToInt

class AdapterOrdersAll(
    val mContext: Context,
    val orderListArrayList: ArrayList<OrderList>,
    val itemClickCallback : ItemClickCallback
) : RecyclerView.Adapter<AdapterOrdersAll.HomeOrdersHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeOrdersHolder {
        var view = LayoutInflater.from(mContext)
        .inflate(R.layout.item_frag_orders_all, parent, false)
        return HomeOrdersHolder(view)
    }

    override fun onBindViewHolder(holder: HomeOrdersHolder, position: Int) {
        val orderList = orderListArrayList[position]
        // The id gets a leading "#", so 1024 shows as "#1024".
        holder.tvItemFragOrdersAllId.text = "#"+orderList.id
        holder.tvItemFragOrdersAllDateTime.text = orderList.created_at

        // total_price, and for delivery also delivery_charge, must be non-null numeric strings, or
        // binding throws. The sum is rounded to a whole amount before formatting: 199.6 + 30 =
        // 229.6, which rounds to 230 and is passed on as 230.0.
        if (orderList.delivery_type == "2") {//delivery total/price + delivery charge
            holder.tvItemFragOrdersAllPrice.text = AllData.convertToDecimal((orderList.total_price!!.toDouble() + orderList.delivery_charge!!.toDouble()).roundToInt().toDouble())
        } else {//pickup or store total/price
            // Pickup and in-store totals are rounded the same way with no charge added, so 149.4
            // shows as 149.
            holder.tvItemFragOrdersAllPrice.text = AllData.convertToDecimal(orderList.total_price!!.toDouble().roundToInt().toDouble())
        }



        // A recycled row may still show another order's label, so it starts cleared; a null or
        // empty list leaves it blank.
        holder.tvItemFragOrdersAllPaymentMode.text = ""
        // Each entry overwrites the label, so the last entry decides. Names match
        // case-insensitively, so "UPI" shows the online label, while a list ending in any other
        // name leaves the label blank even after a "cash" entry.
        if (orderList.order_type != null) {
            for (i in orderList.order_type!!) {
                if (i.order_type_name?.lowercase() == "cash") {
                    holder.tvItemFragOrdersAllPaymentMode.text = "(" + mContext.getString(R.string.cod) + ")"
                } else if (i.order_type_name?.lowercase() == "upi") {
                    holder.tvItemFragOrdersAllPaymentMode.text = "(" + mContext.getString(R.string.online) + ")"
                } else {
                    holder.tvItemFragOrdersAllPaymentMode.text = ""
                }
            }
        }
        // A null customer gives null here, which the TextView shows as empty text.
        holder.tvItemFragOrdersAllName.text = orderList.customer?.name

        // The delivery_type codes are "2" for delivery to the saved address, "1" for pickup and
        // "0" for in store. Any other value leaves phone and address blank; both are cleared
        // first, so a recycled row does not keep another order's.
        holder.tvItemFragOrdersAllPhone.text = ""
        holder.tvItemFragOrdersAllAddress.text = ""
        if (orderList.delivery_type == "2") {
            // For delivery, the phone comes from the address rather than the customer. With no
            // address, both fields stay blank. The address is built as house, society, city,
            // state, then " - " and the pincode.
            if (orderList.customer_address != null) {
                holder.tvItemFragOrdersAllPhone.text = orderList.customer_address!!.phone
                holder.tvItemFragOrdersAllAddress.text =
                    orderList.customer_address!!.house_no + ", " +
                            orderList.customer_address!!.society_name + ", " +
                            orderList.customer_address!!.city + ", " +
                            orderList.customer_address!!.state + " - " +
                            orderList.customer_address!!.pincode
            }
        }  else if (orderList.delivery_type == "1") {
            // Pickup and in-store rows take the phone from the customer and show a fixed string
            // resource in place of an address.
            holder.tvItemFragOrdersAllPhone.text = orderList.customer?.phone
            holder.tvItemFragOrdersAllAddress.text = mContext.getString(R.string.pickup)

        } else if (orderList.delivery_type == "0") {
            holder.tvItemFragOrdersAllPhone.text = orderList.customer?.phone
            holder.tvItemFragOrdersAllAddress.text = mContext.getString(R.string.in_store)
        }

        // Like the detail list, the listener reports the position captured at this bind.
        holder.llItemFragOrdersAll.setOnClickListener { view ->
            itemClickCallback.onItemClick(position)
        }
    }

    override fun getItemCount(): Int {
        return orderListArrayList.size
    }

    /**
     * This and getItemViewType return RecyclerView's defaults, so there are no stable ids and
     * there is a single row type.
     */
    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    /**
     * Child views are found once when the holder is created. Every one of these fields is set on
     * each bind, so no text carries over from a recycled order.
     */
    class HomeOrdersHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var llItemFragOrdersAll: LinearLayout = itemView.findViewById<LinearLayout>(R.id.llItemFragOrdersAll)
        var tvItemFragOrdersAllId: TextView = itemView.findViewById<TextView>(R.id.tvItemFragOrdersAllId)
        var tvItemFragOrdersAllDateTime: TextView =
            itemView.findViewById<TextView>(R.id.tvItemFragOrdersAllDateTime)
        var tvItemFragOrdersAllPrice: TextView = itemView.findViewById<TextView>(R.id.tvItemFragOrdersAllPrice)
        var tvItemFragOrdersAllPaymentMode: TextView =
            itemView.findViewById<TextView>(R.id.tvItemFragOrdersAllPaymentMode)
        var tvItemFragOrdersAllName: TextView = itemView.findViewById<TextView>(R.id.tvItemFragOrdersAllName)
        var tvItemFragOrdersAllPhone: TextView = itemView.findViewById<TextView>(R.id.tvItemFragOrdersAllPhone)
        var tvItemFragOrdersAllAddress: TextView =
            itemView.findViewById<TextView>(R.id.tvItemFragOrdersAllAddress)

    }
}
