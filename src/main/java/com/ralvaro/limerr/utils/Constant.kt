package com.ralvaro.limerr.utils

import com.ralvaro.limerr.model.CancelOrderReason
import java.text.DecimalFormat

object Constant {

    // Set from the logged-in user's currency_symbol by MainActivity.
    var CURRENCY_SYMBOL = ""

    val DECIMALFORMAT = DecimalFormat("0.00")

    const val SUCCESS_RESPONSE_ONE = 1

    // Local broadcast action: the stored user data changed.
    const val USERDATA = "com.ralvaro.limerr.USERDATA"

    // Cancel reasons, loaded once by OrderDetailActivity.
    val cancelOrderReasonArrayList = ArrayList<CancelOrderReason>()

    const val REQ_CODE_ACTIVITY = 101

    // True while one of the app's activities is resumed (kept by BaseActivity).
    var ISAPPINFOREGROUND = false

    const val CHANNEL_ID = "limerr_orders"

    const val REQUEST_CODE_GALLERY = 201
    const val REQUEST_CODE_CAMERA = 202
}
