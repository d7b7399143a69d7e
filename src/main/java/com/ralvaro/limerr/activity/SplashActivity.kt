/*
 * Shows the splash screen and fixes the app language to English. After a two-second delay it
 * routes to the main screen or the login screen, depending on whether a login token is stored.
 * When remember-me was not chosen, the stored login data is cleared first, so that user lands on
 * login.
 */
package com.ralvaro.limerr.activity

import android.os.Bundle
import android.os.Handler
import android.view.View
import com.ralvaro.limerr.R
import com.ralvaro.limerr.common.BaseActivity
import com.ralvaro.limerr.utils.LocaleHelper
import com.ralvaro.limerr.utils.PreferenceManager
import com.ralvaro.limerr.utils.Utils

class SplashActivity : BaseActivity(), View.OnClickListener {

    val languageCode = "en"

    // Runs the delayed move on; cleared at destroy so a splash that was left starts nothing.
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        updateStatusBarColor(R.color.colorWhite)
        // The locale is applied before setContentView so the layout inflates with these resources.
        preferenceManager.setLanguage(languageCode)
        LocaleHelper.setLocale(mContext, languageCode)
        Utils.setLocale(languageCode, resources)
        setContentView(R.layout.activity_splash)
        initUI()
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }

    override fun onClick(v: View?) {
    }

    override fun initUI() {
        handler.postDelayed({
            if (!preferenceManager.getBoolPreference(
                    PreferenceManager.PREF_EXTRA,
                    PreferenceManager.REMEMBER_ME
                )
            ) preferenceManager.clearPreferences(PreferenceManager.PREF_USER_LOGIN_DATA)
            // This check must follow the clearing above; swapping them would send a user who did
            // not choose remember-me to the main screen.
            if (preferenceManager.prefContains(
                    PreferenceManager.PREF_USER_LOGIN_DATA,
                    PreferenceManager.USER_TOKEN
                )
            ) {
                IntentActivity.startMainActivity(mContext)
            } else {
                IntentActivity.startLoginActivity(mContext)
            }
            // finish removes the splash, so going back from the next screen does not return here.
            finish()
        }, 2000)
    }
}
