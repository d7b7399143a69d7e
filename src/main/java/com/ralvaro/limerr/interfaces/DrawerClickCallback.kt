/*
 * Declares the single callback an implementer uses to receive home-button clicks.
 */
package com.ralvaro.limerr.interfaces

interface DrawerClickCallback {
    fun onHomeButonClick()
}
