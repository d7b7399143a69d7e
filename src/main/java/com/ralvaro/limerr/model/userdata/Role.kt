package com.ralvaro.limerr.model.userdata

import java.io.Serializable

/**
 * Carried by UserData; the app reads none of its fields.
 */
class Role : Serializable
