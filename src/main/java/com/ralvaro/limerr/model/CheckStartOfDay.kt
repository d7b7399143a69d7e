/*
 * Holds one nullable store status string, defaulting to null, and is Java-serializable.
 */
package com.ralvaro.limerr.model

import java.io.Serializable

data class CheckStartOfDay(
    val store_status: String? = null
)
    : Serializable
