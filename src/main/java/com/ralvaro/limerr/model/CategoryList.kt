package com.ralvaro.limerr.model

import java.io.Serializable

/**
 * status is the POS flag and mobile_Status the mobile app flag, "1" or "0". isSelected is local.
 */
data class CategoryList(
    val id: String? = null,
    val name: String? = null,
    val background_image: String? = null,
    var status: String? = null,
    var mobile_Status: String? = null,
    var isSelected: Boolean = false
) : Serializable
