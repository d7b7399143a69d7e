package com.ralvaro.limerr.slidingrootnav.menu

/**
 * One drawer row; item_id identifies it whatever its position.
 */
data class NavigationDrawerItems(
    val item_id: Int,
    val image: Int,
    val title: String,
    var isSelected: Boolean,
    var isExpanded: Boolean,
    val navigationDrawerItemsSub: ArrayList<NavigationDrawerItems>?
)
