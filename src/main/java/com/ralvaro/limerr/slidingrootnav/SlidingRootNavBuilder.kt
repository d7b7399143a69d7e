/*
 * The builder collects menu options through chained setters, each of which returns the builder,
 * and inject applies them once. inject moves the activity's first content child into a new
 * SlidingRootNavLayout, inflates the menu behind it and returns that layout as the SlidingRootNav.
 */
package com.ralvaro.limerr.slidingrootnav

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import com.ralvaro.limerr.R

/**
 * Wraps the activity's content view (set it first) in a SlidingRootNavLayout with the menu layout
 * behind it. Sizes are in dp.
 */
class SlidingRootNavBuilder(val activity: Activity) {

    private var menuOpened = false
    private var gravity = SlideGravity.LEFT
    private var rootViewYTranslation = 0
    private var rootViewElevation = 0
    private var contentClickableWhenMenuOpened = true
    private var savedState: Bundle? = null
    /**
     * Stays 0 until withMenuLayout is called, and inflate needs a real layout resource.
     */
    private var menuLayout = 0

    fun withMenuOpened(opened: Boolean) = apply { menuOpened = opened }

    fun withGravity(gravity: SlideGravity) = apply { this.gravity = gravity }

    fun withRootViewYTranslation(translation: Int) = apply { rootViewYTranslation = translation }

    fun withRootViewElevation(elevation: Int) = apply { rootViewElevation = elevation }

    fun withContentClickableWhenMenuOpened(clickable: Boolean) = apply { contentClickableWhenMenuOpened = clickable }

    /**
     * After a recreation the layout restores its own open state; withMenuOpened applies only
     * without one.
     */
    fun withSavedState(state: Bundle?) = apply { savedState = state }

    fun withMenuLayout(layout: Int) = apply { menuLayout = layout }

    fun inject(): SlidingRootNav {
        val contentParent = activity.findViewById<ViewGroup>(android.R.id.content)
        // Only the first child of the content frame is moved into the sliding layout.
        val rootView = contentParent.getChildAt(0)
        contentParent.removeView(rootView)
        // Offsets given in dp become pixels here; for example, 20 dp at density 3.0 gives 60 px.
        val density = activity.resources.displayMetrics.density
        val layout = SlidingRootNavLayout(activity, rootView, gravity, contentClickableWhenMenuOpened,
            rootViewYTranslation * density, rootViewElevation * density)
        // A fixed id lets the framework save and restore this layout's state when the activity is
        // recreated.
        layout.id = R.id.srnRootLayout
        // The menu is added first, so it draws beneath the content view that is added next.
        layout.addView(LayoutInflater.from(activity).inflate(menuLayout, layout, false))
        layout.addView(rootView)
        contentParent.addView(layout)
        // A restored layout re-applies its saved open state itself, so the initial state is set
        // only on a fresh start.
        if (savedState == null) layout.slideMenu(menuOpened)
        return layout
    }
}
