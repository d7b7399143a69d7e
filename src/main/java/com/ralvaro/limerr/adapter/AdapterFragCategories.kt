/*
 * Shows each category with a background image, its name and two on/off switch icons for mobile-app
 * and POS status, and sends taps to three ProductClickCallback methods by position.
 * onBindViewHolder picks the image source, the scale type and the icons for each row. It sets
 * every one of them in both branches, so a recycled row never keeps state from the category it
 * showed before. Toggling a switch only calls the callback. The icons change only after the list
 * data changes and the row is bound again.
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

import com.ralvaro.limerr.R
import com.ralvaro.limerr.interfaces.ProductClickCallback
import com.ralvaro.limerr.model.CategoryList
import com.ralvaro.limerr.utils.Utils

import java.util.ArrayList

class AdapterFragCategories(
    val mContext: Context,
    val categoriesListArrayList: ArrayList<CategoryList>,
    val productClickCallback: ProductClickCallback
):  RecyclerView.Adapter<AdapterFragCategories.ViewHolder>(
) {
    
    class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView) {
        var llItemFragCategories: LinearLayout = itemView.findViewById(R.id.llItemFragCategories)
        var ivItemFragCategoriesImage: ImageView = itemView.findViewById(R.id.ivItemFragCategoriesImage)
        var tvItemFragCategoriesName: TextView = itemView.findViewById(R.id.tvItemFragCategoriesName)
        var tvItemFragCategoriesMobileApp: TextView = itemView.findViewById(R.id.tvItemFragCategoriesMobileApp)
        var tvItemFragCategoriesPOS: TextView = itemView.findViewById(R.id.tvItemFragCategoriesPOS)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_frag_categories,parent,false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val categories = categoriesListArrayList[position]

        // The scale type is reset on every bind before the branch, since a recycled holder may
        // still have FIT_CENTER from a row that showed the fallback logo.
        holder.ivItemFragCategoriesImage.scaleType = ImageView.ScaleType.FIT_XY
        // A null, empty or whitespace-only URL skips loading and shows the local logo centered
        // instead of stretched.
        if (categories.background_image.isNullOrBlank()) {
            holder.ivItemFragCategoriesImage.setImageResource(R.drawable.img_splash_logo)
            holder.ivItemFragCategoriesImage.scaleType = ImageView.ScaleType.FIT_CENTER
        } else {
            Utils.loadPicture(
                mContext,
                categories.background_image,
                R.drawable.img_splash_logo,
                holder.ivItemFragCategoriesImage
            )
        }
        holder.tvItemFragCategoriesName.text = categories.name
        // Only a value equal to the string "1" shows the on icon, and any other value, including
        // null, shows the off icon.
        if (categories.mobile_Status.equals("1")) {
            // The icon is set as the top compound drawable (arguments are left, top, right,
            // bottom), and 0 means no drawable on that side.
            holder.tvItemFragCategoriesMobileApp.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bg_img_switch_on, 0, 0)
        } else {
            holder.tvItemFragCategoriesMobileApp.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bg_img_switch_off, 0, 0)
        }
        if (categories.status.equals("1")) {
            holder.tvItemFragCategoriesPOS.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bg_img_switch_on, 0, 0)
        } else {
            holder.tvItemFragCategoriesPOS.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bg_img_switch_off, 0, 0)
        }

        // The container and the image both call onItemClick, so tapping the picture does the same
        // as tapping the row.
        holder.llItemFragCategories.setOnClickListener {
            productClickCallback.onItemClick(position) }

        holder.ivItemFragCategoriesImage.setOnClickListener {
            productClickCallback.onItemClick(position) }

        // Each switch reports through its own callback method.
        holder.tvItemFragCategoriesMobileApp.setOnClickListener {
            productClickCallback.onMobileAppClick(position) }
        holder.tvItemFragCategoriesPOS.setOnClickListener {
            productClickCallback.onPOSClick(position) }

    }

    override fun getItemCount(): Int {
        return categoriesListArrayList.size
    }

    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }
}
