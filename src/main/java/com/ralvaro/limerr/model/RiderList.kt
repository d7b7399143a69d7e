/*
 * A rider; its id is what the order assignment call receives.
 */
package com.ralvaro.limerr.model

import java.io.Serializable

data class RiderList(
    val id: String? = null,
    val name: String? = null,
    val phone: String? = null,
    val profile_photo_url: String? = null
) : Serializable
