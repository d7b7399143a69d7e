/*
 * Sets both the JVM default locale and the app resources' locale to one language code.
 */
package com.ralvaro.limerr.utils

import android.content.Context
import java.util.Locale

object LocaleHelper {

    fun setLocale(mContext: Context, languageCode: String) {
        Locale.setDefault(Locale(languageCode))
        Utils.setLocale(languageCode, mContext.resources)
    }
}
