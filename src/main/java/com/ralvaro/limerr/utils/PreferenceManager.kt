/*
 * Wraps Android SharedPreferences with typed get and set calls, each addressed by a file name and
 * a key, plus shortcuts for the language, the logged-in user and its token. Every accessor reopens
 * the named file in private mode and reassigns the shared sharedPreferences field, so that field
 * holds whichever file was used last, not one fixed file. The user object is stored as a Gson JSON
 * string. Login state depends only on whether the token key exists.
 */
package com.ralvaro.limerr.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.ralvaro.limerr.model.userdata.UserData

@SuppressLint("ApplySharedPref")
class PreferenceManager(val mContext: Context) {

    /**
     * File names (the PREF_ values) paired with the keys stored inside them; the user data and
     * token share one file, and language and remember-me share another.
     */
    companion object {

        val PREF_USER_LOGIN_DATA = "PrefUserLoginData"
        val FCM_TOKEN = "fcm_token"
        val USER_LOGIN_DATA = "user_login_data"
        val USER_TOKEN = "user_token"

        val PREF_EXTRA = "PrefExtra"
        val LANGUAGE = "language"
        val REMEMBER_ME = "remember_me"


        var PREF_INTRO = "PrefIntro"
        var INTRO_KEY = "intro_key"
    }

    /**
     * Set by createPreference or by any accessor; reading it before either call throws because it
     * is lateinit.
     */
    lateinit var sharedPreferences: SharedPreferences

    fun createPreference(prefName: String) {
        sharedPreferences = mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE)
        sharedPreferences.edit().apply()
    }

    /**
     * When a key is missing, this getter and the two below return false, an empty string and 0, so
     * a caller needs prefContains to tell an absent value from a stored default.
     */
    fun getBoolPreference(prefName: String, key: String): Boolean {
        sharedPreferences = mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE)
        return sharedPreferences.getBoolean(key, false)
    }

    fun setBoolPreference(prefName: String, key: String, value: Boolean) {
        sharedPreferences = mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE)
        sharedPreferences.edit().putBoolean(key, value).apply()
    }

    fun getStringPreference(prefName: String, key: String): String? {
        sharedPreferences = mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE)
        return sharedPreferences.getString(key, "")
    }

    fun setStringPreference(prefName: String, key: String, value: String) {
        sharedPreferences = mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE)
        // apply writes to disk in the background, but a read right after it already sees the new
        // in-memory value.
        sharedPreferences.edit().putString(key, value).apply()
    }

    fun getIntPreference(prefName: String, key: String): Int {
        sharedPreferences = mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE)
        return sharedPreferences.getInt(key, 0)
    }

    fun setIntPreference(prefName: String, key: String, value: Int) {
        sharedPreferences = mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE)
        sharedPreferences.edit().putInt(key, value).apply()
    }

    fun clearPreferences(prefName: String) {
        sharedPreferences = mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE)
        sharedPreferences.edit().clear().apply()
    }

    fun prefContains(prefName: String, key: String): Boolean {
        sharedPreferences = mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE)
        return sharedPreferences.contains(key)
    }


    fun getLanguage(): String? {
        return getStringPreference(PREF_EXTRA, LANGUAGE)
    }

    fun setLanguage(language: String) {
        setStringPreference(PREF_EXTRA, LANGUAGE, language)
    }

    fun getUserLoginData(): UserData? {
        val stringUserData = getStringPreference(PREF_USER_LOGIN_DATA, USER_LOGIN_DATA)
        // The stored JSON is parsed back into UserData; a malformed stored string makes Gson
        // throw.
        return Gson().fromJson<UserData>(stringUserData, UserData::class.java)

    }

    fun setUserLoginData(userData: UserData) {
        setStringPreference(PREF_USER_LOGIN_DATA, USER_LOGIN_DATA, Gson().toJson(userData))
    }

    fun getUserToken(): String? {
        return getStringPreference(PREF_USER_LOGIN_DATA, USER_TOKEN)
    }

    fun setUserToken(user_token: String) {
        setStringPreference(PREF_USER_LOGIN_DATA, USER_TOKEN, user_token)
    }

    /**
     * True as soon as the token key exists, whatever its value; clearing PREF_USER_LOGIN_DATA is
     * what turns it false.
     */
    fun isUserLogin(): Boolean {
        return prefContains(PREF_USER_LOGIN_DATA, USER_TOKEN)

    }

}
