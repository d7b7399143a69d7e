/*
 * Starts the main or login screen from any context with a plain explicit intent and no extras.
 */
package com.ralvaro.limerr.activity

import android.content.Context
import android.content.Intent

object IntentActivity {

    fun startMainActivity(mContext: Context) {
        mContext.startActivity(Intent(mContext, MainActivity::class.java))
    }

    fun startLoginActivity(mContext: Context) {
        mContext.startActivity(Intent(mContext, LoginActivity::class.java))
    }
}
