/*
 * Checks three AllData helpers: money formatting with the symbol from Constant.CURRENCY_SYMBOL,
 * the distance between two coordinate pairs given as strings, and creating a folder named after
 * the app in external storage. The symbol is shared static state, so the finally block sets it
 * back whether the assertion passes or not.
 */
package com.ralvaro.limerr.utils

import android.os.Environment
import com.ralvaro.limerr.AllData
import com.ralvaro.limerr.AppTest
import com.ralvaro.limerr.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

class AllDataTest : AppTest() {

    @Test
    fun formatsMoneyMeasuresDistanceAndMakesTheAppFolder() {
        Constant.CURRENCY_SYMBOL = "$"
        try {
            // 1234.5 is written with two decimals after the symbol.
            assertEquals("$1234.50", AllData.convertToDecimal(1234.5))
        } finally {
            Constant.CURRENCY_SYMBOL = ""
        }
        // One degree of longitude on the equator
        assertEquals(111.32, AllData.calculateDistance("0", "0", "0", "1"), 0.01)
        AllData.makeAppFolder(app)
        // The folder is created under the external storage directory and named after the app_name
        // string.
        assertTrue(File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name)).isDirectory)
    }
}
