/*
 * Reports three kinds of tap on a list row, each by position.
 */
package com.ralvaro.limerr.interfaces

interface ProductClickCallback {
    fun onItemClick(position: Int)
    fun onMobileAppClick(position: Int)
    fun onPOSClick(position: Int)
}
