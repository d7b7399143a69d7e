/*
 * An AppCompatRadioButton usable from layout XML that adds no behaviour of its own.
 */
package com.ralvaro.limerr.customeviews

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatRadioButton

class MyRadioButton(context: Context, attrs: AttributeSet?) : AppCompatRadioButton(context, attrs)
