/*
 * Shows alert dialogs through MyAlertDialog: an OK-only message from text or a string resource, or
 * a titled dialog with two buttons.
 */
package com.ralvaro.limerr.utils

import android.content.Context
import com.ralvaro.limerr.R

object AlertMessage {

    fun showMessage(mContext: Context, messageId: Int) {
        showMessage(mContext, mContext.getString(messageId))
    }

    fun showMessage(mContext: Context, message: String?) {
        MyAlertDialog(mContext).setMessage(message).setPositiveButton(R.string.ok, null).show()
    }

    fun showMessage(mContext: Context, title: String, message: String, yes: String, no: String,
                    callback: AlertMessageCallback, cancelable: Boolean) {
        // Yes calls onAction and then onPositiveButtonClick; No only dismisses, and cancelable
        // decides whether back also dismisses.
        MyAlertDialog(mContext).setTitle(title).setMessage(message).setCancelable(cancelable)
            .setPositiveButton(yes) { _, _ ->
                callback.onAction()
                callback.onPositiveButtonClick()
            }
            .setNegativeButton(no, null)
            .show()
    }
}
