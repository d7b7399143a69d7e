/*
 * An OkHttp interceptor that rewrites every outgoing request to carry an Authorization bearer
 * header built from the stored token. It replaces any existing Authorization header rather than
 * adding a second one.
 */
package com.ralvaro.limerr.api

import android.content.Context

import com.ralvaro.limerr.utils.PreferenceManager

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

class BearerInterceptor(val mContext: Context?) : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val token = "Bearer " + PreferenceManager(mContext!!).getUserToken()
        val request = chain.request().newBuilder()
                .header("Authorization", token)
                .build()
        return chain.proceed(request)
    }
}
