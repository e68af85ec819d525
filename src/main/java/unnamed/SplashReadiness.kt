/*
 * Adds a full-size overlay above an activity's content and hands it over to the caller; dismiss
 * removes it. The overlay is added on a later pass of the main loop, after the decor view's
 * pending work.
 */
package unnamed

import android.app.Activity
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * The splash screen of an activity: once the activity has drawn, [onReady] hands over a screen over
 * its content, which the startup chain shows its steps in, and which [Screen.dismiss] takes away.
 */
class SplashReadiness private constructor(private val activity: Activity) {
    class Screen(val container: ViewGroup) {
        /**
         * Once removed, the container has no parent, so calling dismiss again does nothing.
         */
        fun dismiss() {
            (container.parent as? ViewGroup)?.removeView(container)
        }
    }

    fun onReady(ready: (Screen) -> Unit) {
        activity.window.decorView.post {
            val container = FrameLayout(activity)
            activity.addContentView(container, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            ready(Screen(container))
        }
    }

    companion object {
        fun attach(activity: Activity) = SplashReadiness(activity)
    }
}
