package com.ralvaro.limerr.api

import android.content.Context
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {

    /**
     * System property naming another base URL (ending in a slash), e.g. a local stand-in server.
     */
    const val BASE_URL_PROPERTY = "limerr.api.base_url"

    /**
     * Application context for BearerInterceptor, set by BaseActivity.
     */
    var mContext: Context? = null

    private var retrofit: Retrofit? = null

    fun getClient(): ApiInterface {
        val baseUrl = System.getProperty(BASE_URL_PROPERTY, APIConstants.BASE_URL)!!
        if (retrofit?.baseUrl()?.toString() != baseUrl) {
            retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(OkHttpClient.Builder().addInterceptor(BearerInterceptor(mContext)).build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
        }
        return retrofit!!.create(ApiInterface::class.java)
    }
}
