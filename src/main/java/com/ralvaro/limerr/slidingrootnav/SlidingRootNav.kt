/*
 * Opens, closes and reports the state of a sliding menu.
 */
package com.ralvaro.limerr.slidingrootnav

interface SlidingRootNav {
    val isMenuOpened: Boolean
    fun openMenu()
    fun closeMenu()
}
