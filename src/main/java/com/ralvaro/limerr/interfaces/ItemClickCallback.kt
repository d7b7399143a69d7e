/*
 * Reports a tap on a list row, given by its position.
 */
package com.ralvaro.limerr.interfaces

interface ItemClickCallback {
    fun onItemClick(position: Int)
}
