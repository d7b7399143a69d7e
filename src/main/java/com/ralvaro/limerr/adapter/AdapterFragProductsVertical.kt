/*
 * Binds MenuItem entries into product rows showing an image, a name, a price and two on/off switch
 * icons for the mobile app and POS states. The price comes from the tender profile with id "10"
 * when it holds a non-zero value, otherwise from standard_price, and is formatted by
 * AllData.convertToDecimal. Taps go to ProductClickCallback by position: the row and the image
 * both call onItemClick, and each switch calls its own method. The adapter changes nothing in the
 * list itself, so new switch states only appear after the rows are bound again.
 */
package com.ralvaro.limerr.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralvaro.limerr.AllData
import com.ralvaro.limerr.R
import com.ralvaro.limerr.interfaces.ProductClickCallback
import com.ralvaro.limerr.model.menuitem.MenuItem
import com.ralvaro.limerr.utils.Utils

class AdapterFragProductsVertical(val mContext: Context, val menuItemArrayList: ArrayList<MenuItem>, val productClickCallback: ProductClickCallback): RecyclerView.Adapter<AdapterFragProductsVertical.ViewHolder>(){

    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        var llItemFragProductsVertical: LinearLayout = itemView.findViewById<LinearLayout>(R.id.llItemFragProductsVertical)!!
        var ivItemFragProductsVerticalImage: ImageView = itemView.findViewById<ImageView>(R.id.ivItemFragProductsVerticalImage)!!
        var tvItemFragProductsVerticalName: TextView = itemView.findViewById<TextView>(R.id.tvItemFragProductsVerticalName)!!
        var tvItemFragProductsVerticalMainPrice: TextView = itemView.findViewById<TextView>(R.id.tvItemFragProductsVerticalMainPrice)!!
        var tvItemFragProductsVerticalCutPrice: TextView = itemView.findViewById<TextView>(R.id.tvItemFragProductsVerticalCutPrice)!!
        var tvItemFragProductsVerticalSize: TextView = itemView.findViewById<TextView>(R.id.tvItemFragProductsVerticalSize)!!
        var tvItemFragProductsVerticalMobileApp: TextView = itemView.findViewById<TextView>(R.id.tvItemFragProductsVerticalMobileApp)!!
        var tvItemFragProductsVerticalPOS: TextView = itemView.findViewById<TextView>(R.id.tvItemFragProductsVerticalPOS)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_frag_products_vertical, parent,false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = menuItemArrayList[position]
        with(holder.ivItemFragProductsVerticalImage){
            // FIT_XY is set again on every bind because a recycled view may still carry FIT_CENTER
            // from an earlier row that showed the placeholder.
            scaleType = ImageView.ScaleType.FIT_XY
            // A null or blank image value shows the logo centred, and any other value goes to
            // Utils.loadPicture with the same logo drawable and this view.
            if (data.background_image.isNullOrBlank()){
                setImageResource(R.drawable.img_splash_logo)
                scaleType = ImageView.ScaleType.FIT_CENTER
            }
            else Utils.loadPicture(mContext, data.background_image, R.drawable.img_splash_logo, this)
        }
        holder.tvItemFragProductsVerticalName.text = data.name
        // Price of tender profile "10", falling back to the standard price when it is missing,
        // empty or zero
        var price = ""
        data.tender_profiles?.forEach {
            // The loop does not stop at a match, so if several profiles have id "10", the last one
            // wins; a null pivot or price leaves an empty string.
            if (it.id == "10") price = it.pivot?.price.orEmpty()
        }
        if (price == "" || price == "0" || price == "0.0" || price == "0.00") price = data.standard_price!!
        holder.tvItemFragProductsVerticalMainPrice.text = AllData.convertToDecimal(price.toDouble())
        with(holder.tvItemFragProductsVerticalMobileApp){
            // Only the exact string "1" shows the on icon, placed above the text; null or any
            // other value shows off.
            if (data.mobile_status == "1") setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bg_img_switch_on, 0, 0)
            else setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bg_img_switch_off, 0, 0)
        }
        with(holder.tvItemFragProductsVerticalPOS){
            // Uses the same "1"-means-on rule as the mobile switch, but reads the status field.
            if (data.status == "1") setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bg_img_switch_on, 0, 0)
            else setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bg_img_switch_off, 0, 0)
        }
        // All four listeners capture this bind's position.
        holder.llItemFragProductsVertical.setOnClickListener {
            productClickCallback.onItemClick(position)
        }
        holder.ivItemFragProductsVerticalImage.setOnClickListener {
            productClickCallback.onItemClick(position)
        }
        holder.tvItemFragProductsVerticalMobileApp.setOnClickListener {
            productClickCallback.onMobileAppClick(position)
        }
        holder.tvItemFragProductsVerticalPOS.setOnClickListener {
            productClickCallback.onPOSClick(position)
        }
    }

    override fun getItemCount(): Int {
        return menuItemArrayList.size
    }

    override fun getItemId(position: Int): Long {
        // Keeps the default, so rows have no stable ids.
        return super.getItemId(position)
    }

    override fun getItemViewType(position: Int): Int {
        // Keeps the default, so every row uses the same single view type.
        return super.getItemViewType(position)
    }

}
