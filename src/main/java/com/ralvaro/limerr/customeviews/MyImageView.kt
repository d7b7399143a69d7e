/*
 * An AppCompatImageView usable from layout XML that adds no behaviour of its own.
 */
package com.ralvaro.limerr.customeviews

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class MyImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs)
