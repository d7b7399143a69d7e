/*
 * Receives the push messaging token once Firebase hands it over.
 */
package com.ralvaro.limerr.interfaces

interface FirebaseTokenCallback {
    fun onTokenReceived(token: String)
}
