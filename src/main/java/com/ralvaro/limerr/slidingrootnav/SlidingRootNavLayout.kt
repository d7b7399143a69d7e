/*
 * A FrameLayout whose menu child stays still while the content view is animated 240 dp sideways,
 * away from the gravity side, with an optional vertical offset and elevation. openMenu and
 * closeMenu both go through slideMenu, which records the new state at once, before the animation
 * ends. That state is saved in a Bundle and re-applied on restore. When the content is not
 * clickable with the menu open, a tap on the content closes the menu.
 */
package com.ralvaro.limerr.slidingrootnav

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

/**
 * Holds the menu behind the activity's content view; opening slides the content aside to reveal it.
 */
class SlidingRootNavLayout(
    context: Context,
    val contentView: View,
    val gravity: SlideGravity,
    val contentClickableWhenMenuOpened: Boolean,
    val rootViewYTranslation: Float,
    val rootViewElevation: Float
) : FrameLayout(context), SlidingRootNav {

    override var isMenuOpened = false
        private set

    override fun openMenu() = slideMenu(true)

    override fun closeMenu() = slideMenu(false)

    fun slideMenu(opened: Boolean) {
        isMenuOpened = opened
        val dragDistance = DRAG_DISTANCE_DP * resources.displayMetrics.density
        // LEFT moves the content right. At density 2.0 the shift is 480 px, and RIGHT gives -480.
        val translationX = if (gravity == SlideGravity.LEFT) dragDistance else -dragDistance
        // Elevation is set at once rather than animated, so on closing it drops while the content
        // is still sliding back.
        contentView.elevation = if (opened) rootViewElevation else 0f
        contentView.animate()
            .translationX(if (opened) translationX else 0f)
            .translationY(if (opened) rootViewYTranslation else 0f)
            .start()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // A tap on the slid-away content closes the menu unless the content stays clickable.
        if (isMenuOpened && !contentClickableWhenMenuOpened && ev.action == MotionEvent.ACTION_DOWN &&
            ev.x >= contentView.x && ev.x <= contentView.x + contentView.width) {
            closeMenu()
            // Returning true takes the down event from the content's children, so the tap only
            // closes the menu.
            return true
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onSaveInstanceState(): Parcelable = Bundle().apply {
        putParcelable(EXTRA_SUPER, super.onSaveInstanceState())
        putBoolean(EXTRA_IS_OPENED, isMenuOpened)
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // Expects the Bundle written by onSaveInstanceState; any other Parcelable throws
        // ClassCastException.
        val bundle = state as Bundle
        super.onRestoreInstanceState(bundle.getParcelable(EXTRA_SUPER))
        // Restoring re-runs the slide animation to the saved position.
        slideMenu(bundle.getBoolean(EXTRA_IS_OPENED))
    }

    companion object {
        const val DRAG_DISTANCE_DP = 240
        const val EXTRA_SUPER = "super"
        const val EXTRA_IS_OPENED = "is_opened"
    }
}
