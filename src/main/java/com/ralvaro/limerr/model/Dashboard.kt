/*
 * Wraps one nullable mobile app store status string, defaulting to null, and is Java-serializable.
 */
package com.ralvaro.limerr.model

import java.io.Serializable

data class Dashboard(
    val mobile_app_store_status: String? = null
)
    : Serializable
