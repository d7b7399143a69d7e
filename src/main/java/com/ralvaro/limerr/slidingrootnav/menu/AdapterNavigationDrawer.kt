/*
 * Shows each drawer item as a row with an icon and a title, and passes a tapped row's position to
 * the MainActivity callback. Rows are recycled, so every bind replaces the icon, the title and the
 * click listener.
 */
package com.ralvaro.limerr.slidingrootnav.menu

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralvaro.limerr.R
import com.ralvaro.limerr.activity.MainActivity

class AdapterNavigationDrawer(
    val mContext: Context,
    val navigationDrawerItemsArrayList: ArrayList<NavigationDrawerItems>,
    val navigationDrawerClickCallback: MainActivity.NavigationDrawerClickCallback
) : RecyclerView.Adapter<AdapterNavigationDrawer.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var llItemNavigationDrawer: LinearLayout = itemView.findViewById(R.id.llItemNavigationDrawer)
        var ivItemNavigationDrawer: ImageView = itemView.findViewById(R.id.ivItemNavigationDrawer)
        var tvItemNavigationDrawer: TextView = itemView.findViewById(R.id.tvItemNavigationDrawer)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // With attachToRoot false, the RecyclerView adds the row itself, while the parent still
        // supplies the layout params.
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_navigation_drawer, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = navigationDrawerItemsArrayList[position]
        holder.ivItemNavigationDrawer.setImageResource(item.image)
        holder.tvItemNavigationDrawer.text = item.title
        holder.llItemNavigationDrawer.setOnClickListener {
            // adapterPosition is read at click time, so it stays correct after items move; while
            // the row is being removed it is NO_POSITION (-1).
            navigationDrawerClickCallback.onOuterItemClick(holder.adapterPosition)
        }
    }

    override fun getItemCount(): Int {
        return navigationDrawerItemsArrayList.size
    }
}
