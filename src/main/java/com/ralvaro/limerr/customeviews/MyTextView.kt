/*
 * An AppCompatTextView usable from layout XML that adds no behaviour of its own.
 */
package com.ralvaro.limerr.customeviews

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class MyTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs)
