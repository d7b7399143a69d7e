/*
 * Shows each category as a button in a horizontal RecyclerView and reports taps to an
 * ItemClickCallback by position. A selected category gets a filled background with white text, and
 * every other category gets an outlined white background with black text. The adapter only reads
 * isSelected and never changes it, so a tapped button only restyles once its row is bound again.
 */
package com.ralvaro.limerr.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ralvaro.limerr.R
import com.ralvaro.limerr.interfaces.ItemClickCallback
import com.ralvaro.limerr.model.CategoryList

class AdapterFragProductsHorizontal(val mContext: Context, val categoriesListArrayList: ArrayList<CategoryList>, val itemClickCallback: ItemClickCallback): RecyclerView.Adapter<AdapterFragProductsHorizontal.ViewHolder>(){

    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        /**
         * The `!!` fails as soon as the holder is built if the inflated layout lacks this button
         * id.
         */
        var btnItemFragProductsHorizontal = itemView.findViewById<Button>(R.id.btnItemFragProductsHorizontal)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_frag_products_horizontal, parent,false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = categoriesListArrayList[position]
        holder.btnItemFragProductsHorizontal.text = data.name
        // Background and text colour below both follow isSelected, so the two are always set
        // together on each bind.
        holder.btnItemFragProductsHorizontal.setBackgroundResource(if (data.isSelected) R.drawable.bg_corners_cardcornerradius_solid_colormain else R.drawable.bg_stroke_1_colormain_corners_cardcornerradius_solid_colorwhite)
        holder.btnItemFragProductsHorizontal.setTextColor(ContextCompat.getColor(mContext, if (data.isSelected) R.color.colorWhite else R.color.colorBlack))
        // The lambda captures the position passed to this bind call, not the category object.
        holder.btnItemFragProductsHorizontal.setOnClickListener {
            itemClickCallback.onItemClick(position)
        }
    }

    override fun getItemCount(): Int {
        return categoriesListArrayList.size
    }

    /**
     * Keeps the default, so rows have no stable ids.
     */
    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }

    /**
     * Keeps the default, so every row uses the same single view type.
     */
    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

}
