/*
 * Base of the app's activities. onCreate sets up the context, preferences and API parameters, and
 * gives the API client the application context, so a subclass must call super.onCreate before it
 * uses any of them. onResume and onPause keep the shared foreground flag in Constant. The progress
 * helpers add or remove one tagged, click-absorbing overlay in the content view of the activity or
 * of a dialog, and the tag lets hide find it and show skip a second copy.
 */
package com.ralvaro.limerr.common

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.ralvaro.limerr.api.ApiClient
import com.ralvaro.limerr.api.ApiParameters
import com.ralvaro.limerr.utils.Constant
import com.ralvaro.limerr.utils.PreferenceManager
import io.reactivex.disposables.Disposable

abstract class BaseActivity : AppCompatActivity() {

    val TAG: String = javaClass.simpleName
    lateinit var mContext: Context
    lateinit var preferenceManager: PreferenceManager
    lateinit var apiParameters: ApiParameters
    var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        preferenceManager = PreferenceManager(this)
        apiParameters = ApiParameters(this)
        // ApiClient is a process-wide object, so it gets the application context, which outlives
        // this activity.
        ApiClient.mContext = applicationContext
    }

    override fun onResume() {
        super.onResume()
        Constant.ISAPPINFOREGROUND = true
    }

    override fun onPause() {
        super.onPause()
        Constant.ISAPPINFOREGROUND = false
    }

    abstract fun initUI()

    /**
     * Subclasses override this to check their inputs; the default always passes.
     */
    open fun checkValidation(): Boolean = true

    fun updateStatusBarColor(color: Int) {
        window.statusBarColor = ContextCompat.getColor(this, color)
    }

    fun toast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    fun showProgressBar() = showProgressIn(findViewById(android.R.id.content))

    fun hideProgressBar() = hideProgressIn(findViewById(android.R.id.content))

    /**
     * Dialog variant: the overlay covers only the dialog's own content, not the activity behind
     * it.
     */
    fun showProgressBarDialog(dialog: Dialog) = showProgressIn(dialog.findViewById(android.R.id.content))

    fun hideProgressBarDialog(dialog: Dialog) = hideProgressIn(dialog.findViewById(android.R.id.content))

    /**
     * A touch-blocking layer with a spinner on top of the given content.
     */
    private fun showProgressIn(content: ViewGroup) {
        // Repeated show calls add no second layer, so a single hide call removes the spinner.
        if (content.findViewWithTag<View>(PROGRESS_TAG) != null) return
        val layer = FrameLayout(this)
        layer.tag = PROGRESS_TAG
        // A clickable full-size layer takes the taps, so views beneath cannot be pressed while the
        // spinner shows.
        layer.isClickable = true
        layer.addView(ProgressBar(this), FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        content.addView(layer, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    private fun hideProgressIn(content: ViewGroup) {
        content.findViewWithTag<View>(PROGRESS_TAG)?.let { content.removeView(it) }
    }

    companion object {
        const val PROGRESS_TAG = "progress"
    }
}
