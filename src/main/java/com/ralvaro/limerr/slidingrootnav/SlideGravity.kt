package com.ralvaro.limerr.slidingrootnav

/**
 * The side the menu is revealed on; the content slides away from it.
 */
enum class SlideGravity {
    LEFT, RIGHT
}
