package com.ralvaro.limerr.utils

import android.content.Context
import androidx.appcompat.app.AlertDialog

/**
 * The app's AlertDialog builder.
 */
class MyAlertDialog(context: Context) : AlertDialog.Builder(context)
