/*
 * Runs the login screen, where the user enters a username and password, can toggle remember-me and
 * password visibility, and taps login. The tap checks both fields and connectivity, then sends the
 * credentials plus a push token to the manager login endpoint on an IO thread and handles the
 * reply on the main thread. A successful reply stores the user data, token and remember-me flag,
 * then opens the main screen and finishes this one. The push token arrives from a delayed lookup,
 * so push_token is read only when the request is built.
 */
package com.ralvaro.limerr.activity

import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import androidx.core.content.ContextCompat
import com.ralvaro.limerr.R
import com.ralvaro.limerr.api.ApiClient
import com.ralvaro.limerr.common.BaseActivity
import com.ralvaro.limerr.interfaces.FirebaseTokenCallback
import com.ralvaro.limerr.model.commonresponse.CommonResponse
import com.ralvaro.limerr.model.userdata.UserData
import com.ralvaro.limerr.utils.AlertMessage
import com.ralvaro.limerr.utils.Constant
import com.ralvaro.limerr.utils.LogHelper
import com.ralvaro.limerr.utils.PreferenceManager
import com.ralvaro.limerr.utils.Utils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_login.*
import retrofit2.Response

class LoginActivity : BaseActivity(), View.OnClickListener {

    /**
     * Starts true to match the checked drawable set in initUI. It is saved under REMEMBER_ME on
     * success, where the splash screen reads it.
     */
    var isRemember = true
    /**
     * Replaced when the delayed token callback in onCreate fires; until then a login request sends
     * the initial value.
     */
    var push_token = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        updateStatusBarColor(R.color.colorWhite)
        setContentView(R.layout.activity_login)
        initUI()
        Handler().postDelayed({
            Utils.checkForFirebaseToken(mContext, object : FirebaseTokenCallback {
                override fun onTokenReceived(token: String) {
                    push_token = token
                }
            })
        }, 2000)
    }

    override fun onClick(v: View?) {
        if (v == llLoginRememberPassowrd) {
            if (isRemember) {
                isRemember = false
                ivLoginRememberPassowrd.background =
                    ContextCompat.getDrawable(mContext, R.drawable.img_remember_password_false)
            } else {
                isRemember = true
                ivLoginRememberPassowrd.background =
                    ContextCompat.getDrawable(mContext, R.drawable.img_remember_password_true)
            }
        } else if (v == btnLogin) {
            if (checkValidation()) {
                Utils.hideKeyboard(this@LoginActivity)
                callApiManagerLogin()
            }
        } else if (v == ivLoginPassword) {
            // The state is found by comparing against the shared PasswordTransformationMethod
            // instance, so any other transformation counts as visible and the next tap hides it.
            if (etLoginPassword.transformationMethod == PasswordTransformationMethod.getInstance()) {
                ivLoginPassword.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_visibility_on))
                etLoginPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                ivLoginPassword.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_visibility_off))
                etLoginPassword.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            // Puts the cursor back at the end after the transformation is swapped.
            etLoginPassword.setSelection(etLoginPassword.text.toString().length)
        }
    }

    override fun checkValidation(): Boolean {
        var isValid = false

        // The && short-circuits, so the password is checked only when the username check passes.
        if (!Utils.isEditTextEmpty(etLoginUsername, getString(R.string.err_enter_username)) &&
            !Utils.isEditTextEmpty(etLoginPassword, getString(R.string.err_enter_the_password))
        ) {
            isValid = true
        }
        return isValid
    }

    override fun initUI() {
        ivLoginPassword.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_visibility_off))
        ivLoginRememberPassowrd.background =
            ContextCompat.getDrawable(mContext, R.drawable.img_remember_password_true)

        etLoginPassword.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Forces the cursor to the end after every change, so a character typed mid-text
                // still leaves the cursor at the end.
                etLoginPassword.setSelection(etLoginPassword.text!!.length)
            }

            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        })
        llLoginRememberPassowrd.setOnClickListener(this)
        btnLogin.setOnClickListener(this)
        ivLoginPassword.setOnClickListener(this)
    }

    private fun callApiManagerLogin() {
        // Without a connection it alerts and returns before the progress bar is shown, so no hide
        // call is needed.
        if (!Utils.isConnectedToInternet(mContext)) {
            AlertMessage.showMessage(mContext, R.string.no_internet_connection)
            return
        }
        showProgressBar()
        disposable = ApiClient.getClient().managerlogin(
            apiParameters.managerlogin(
                etLoginUsername.text.toString(),
                etLoginPassword.text.toString(),
                push_token
            )
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Both result paths dispose the subscription and hide the progress bar before
                // acting, so the spinner is removed after either a reply or an error.
                disposable?.dispose()
                hideProgressBar()
                handleResponseManagerLogin(it)
            },
                {
                    disposable?.dispose()
                    hideProgressBar()
                    AlertMessage.showMessage(mContext, Utils.getErrorMessage(mContext, it))
                }
            )
    }

    private fun handleResponseManagerLogin(response: Response<CommonResponse<UserData?>>) {
        try {
            // Three failures are told apart here. A non-2xx reply gives a generic alert, an empty
            // body gives the no-response alert, and a status other than SUCCESS_RESPONSE_ONE shows
            // the server's own message.
            if (response.isSuccessful) {
                val commonResponse = response.body()
                if (commonResponse == null) {
                    AlertMessage.showMessage(mContext, R.string.no_response_from_server)
                    return
                }
                if (commonResponse.status == Constant.SUCCESS_RESPONSE_ONE) {
                    // A login without user data or token stores nothing and stays on this screen.
                    if (commonResponse.data?.user_token == null) {
                        AlertMessage.showMessage(mContext, R.string.something_went_wrong)
                        return
                    }
                    toast(commonResponse.message)
                    val data = commonResponse.data
                    data?.let {
                        // The token is stored apart from the user data; the splash screen looks
                        // for USER_TOKEN in the login data preferences to decide whether to skip
                        // this screen.
                        preferenceManager.setUserLoginData(it)
                        preferenceManager.setUserToken(it.user_token!!)
                    }
                    preferenceManager.setBoolPreference(
                        PreferenceManager.PREF_EXTRA, PreferenceManager.REMEMBER_ME, isRemember
                    )
                    IntentActivity.startMainActivity(mContext)
                    // finishAffinity closes this activity and those below it in the task, so going
                    // back from the main screen does not return to login.
                    finishAffinity()
                } else {
                    AlertMessage.showMessage(mContext, commonResponse.message)
                }
            } else {
                AlertMessage.showMessage(mContext, R.string.something_went_wrong)
            }
        } catch (e: Exception) {
            // Any exception while handling the reply is only logged, leaving the user on this
            // screen with no alert.
            LogHelper.printStackTrace(e)
        }
    }
}
