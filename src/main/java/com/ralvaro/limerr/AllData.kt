/*
 * Holds stateless helpers shared across the app. It can create a folder named after the app in
 * external storage, format an amount with the currency symbol, and measure the straight-line
 * distance between two coordinate pairs.
 */
package com.ralvaro.limerr

import android.content.Context
import android.location.Location
import android.os.Environment
import com.ralvaro.limerr.utils.Constant
import java.io.File

object AllData {

    fun makeAppFolder(mContext: Context) {
        val dir = File(Environment.getExternalStorageDirectory(), mContext.getString(R.string.app_name))
        if (!dir.exists()) {
            dir.mkdirs()
        }
    }

    fun convertToDecimal(amount: Double?): String {
        return Constant.CURRENCY_SYMBOL + Constant.DECIMALFORMAT.format(amount)
    }

    fun calculateDistance(
        sourceLatitude: String?, sourceLongitude: String?,
        destinationLatitude: String?, destinationLongitude: String?
    ): Double {

        val start = Location("")
        start.latitude = sourceLatitude!!.toDouble()
        start.longitude = sourceLongitude!!.toDouble()

        val end = Location("")
        end.latitude = destinationLatitude!!.toDouble()
        end.longitude = destinationLongitude!!.toDouble()

        // distanceTo gives meters as a Float, so 1500 m becomes 1.5 km. A null or non-numeric
        // coordinate above throws before this point.
        return (start.distanceTo(end) / 1000).toDouble() // result in kilometers
    }

}
