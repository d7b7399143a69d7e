/*
 * Stateless helpers for screens, each taking the context or view it works on. They cover network
 * state, input checks, image loading, locale and push token setup, and the naming of files in one
 * app directory, which is created on demand.
 */
package com.ralvaro.limerr.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.ConnectivityManager
import android.net.Uri
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.google.firebase.messaging.FirebaseMessaging
import com.ralvaro.limerr.R
import com.ralvaro.limerr.interfaces.FirebaseTokenCallback
import java.io.File
import java.util.Locale

object Utils {

    fun isConnectedToInternet(mContext: Context): Boolean {
        // activeNetworkInfo is null when no network is active, and the null check counts that as
        // offline.
        val connectivityManager = mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        @Suppress("DEPRECATION")
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }

    fun getErrorMessage(mContext: Context, e: Throwable): String {
        // Falls back to a generic resource text when the throwable carries no message.
        return e.localizedMessage ?: mContext.getString(R.string.something_went_wrong)
    }

    fun hideKeyboard(activity: Activity) {
        // With no focused view there is no window token to pass, so nothing is hidden.
        val view = activity.currentFocus ?: return
        val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * True, with the error shown on the field, when it holds only blanks.
     */
    fun isEditTextEmpty(editText: EditText, errorMessage: String): Boolean {
        // Trimming makes "  " count as empty and fail, while " ab " passes and clears any earlier
        // error.
        if (editText.text.toString().trim().isEmpty()) {
            editText.error = errorMessage
            // Focus moves to the failing field so the user sees its error.
            editText.requestFocus()
            return true
        }
        editText.error = null
        return false
    }

    fun loadPicture(mContext: Context, url: String?, placeholder: Int, imageView: ImageView) {
        // A null url or a failed load leaves the placeholder in view, because it also serves as
        // the error image.
        Glide.with(mContext).load(url).placeholder(placeholder).error(placeholder).into(imageView)
    }

    fun openBrowserFromUrl(mContext: Context, url: String) {
        mContext.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    fun setLocale(languageCode: String, resources: Resources) {
        val configuration = resources.configuration
        configuration.setLocale(Locale(languageCode))
        // updateConfiguration changes these resources in place, so later getString calls use the
        // new language.
        @Suppress("DEPRECATION")
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }

    /**
     * Hands Firebase's push token to the callback. Without a configured Firebase app there is no
     * token, and the callback is not called.
     */
    fun checkForFirebaseToken(mContext: Context, callback: FirebaseTokenCallback) {
        try {
            FirebaseMessaging.getInstance().token.addOnSuccessListener { callback.onTokenReceived(it) }
        } catch (e: IllegalStateException) {
            LogHelper.e("Utils", "checkForFirebaseToken: ${e.message}")
        }
    }

    private fun appDir(mContext: Context): File {
        // External app storage can be unavailable (null), and then the internal files directory is
        // used.
        val dir = mContext.getExternalFilesDir(null) ?: mContext.filesDir
        // Makes sure the directory exists before a File inside it is handed out; the result is
        // ignored.
        dir.mkdirs()
        return dir
    }

    /**
     * Millisecond timestamps keep the names distinct unless two calls fall in the same
     * millisecond.
     */
    fun getUniqueFile(mContext: Context): File = File(appDir(mContext), "IMG_${System.currentTimeMillis()}.jpg")

    /**
     * A fixed name means every call returns the same file, so each new temp image replaces the
     * last.
     */
    fun getTempFile(mContext: Context): File = File(appDir(mContext), "temp_image.jpg")

    fun getVideoOutputFile(mContext: Context): File = File(appDir(mContext), "VID_${System.currentTimeMillis()}.mp4")
}
