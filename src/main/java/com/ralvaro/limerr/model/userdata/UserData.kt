/*
 * Holds one user's account record as an immutable data class. Every field is nullable and defaults
 * to null, so a record can be built from only the fields that are known. It is Serializable, but
 * serializing it also needs the Role objects and permission elements to be serializable.
 */
package com.ralvaro.limerr.model.userdata

import java.io.Serializable
import java.util.ArrayList

/**
 * Timestamps, ids and the balance are all plain strings, so callers must parse them themselves.
 * The generated equals and hashCode use all thirty fields.
 */
data class UserData(
    val id: String? = null,
    val user_type: String? = null,
    val management_id: String? = null,
    val business_id: String? = null,
    val state_id: String? = null,
    val username: String? = null,
    val name: String? = null,
    val lname: String? = null,
    val email: String? = null,
    val email_verified_at: String? = null,
    val phone: String? = null,
    val current_team_id: String? = null,
    val profile_photo_path: String? = null,
    val device_type: String? = null,
    val device_token: String? = null,
    val otp: String? = null,
    val timezone: String? = null,
    val ip_address: String? = null,
    val loyalty_balance: String? = null,
    val status: String? = null,
    val created_at: String? = null,
    val updated_at: String? = null,
    val user_token: String? = null,
    val store_id: String? = null,
    val store_status: String? = null,
    val terminal_id: String? = null,
    val currency_symbol: String? = null,
    val profile_photo_url: String? = null,
    val permissions: ArrayList<Any>? = null,
    val roles: ArrayList<Role>?  = null,
) : Serializable
