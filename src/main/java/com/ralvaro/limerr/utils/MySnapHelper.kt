package com.ralvaro.limerr.utils

import androidx.recyclerview.widget.LinearSnapHelper

/**
 * Snaps the horizontal category list to the item nearest the centre.
 */
class MySnapHelper : LinearSnapHelper()
