/*
 * A cancel reason; once chosen, its id is sent with the status update.
 */
package com.ralvaro.limerr.model

import java.io.Serializable

data class CancelOrderReason(
    val id: String? = null,
    val title: String? = null
) : Serializable
