/*
 * Generic envelope whose fields Gson binds to the JSON keys status, message, data and pagelimit,
 * with zero, empty or null defaults.
 */
package com.ralvaro.limerr.model.commonresponse

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CommonResponse<T>(

    @Expose
    @SerializedName("status")
    var status: Int = 0,

    @Expose
    @SerializedName("message")
    var message: String = "",

    @Expose
    @SerializedName("data")
    var data: T? = null,

    @Expose
    @SerializedName("pagelimit")
    var pagelimit: Int = 0
)
