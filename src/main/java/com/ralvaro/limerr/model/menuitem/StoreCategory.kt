package com.ralvaro.limerr.model.menuitem

import java.io.Serializable

/**
 * Carried by MenuItem; the app reads none of its fields.
 */
class StoreCategory : Serializable
