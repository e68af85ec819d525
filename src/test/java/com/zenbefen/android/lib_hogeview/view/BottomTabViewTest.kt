/*
 * Checks that a BottomTabView whose adapter supplies a view only for the second tab shows that
 * view when the tab is selected and hides the tab's own item, and that selecting the first tab
 * swaps them back.
 */
package com.zenbefen.android.lib_hogeview.view

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import unnamed.TabAdapter

@RunWith(RobolectricTestRunner::class)
class BottomTabViewTest {
    @Test
    fun aSelectedTabShowsItsOwnOverlayWhenAnEarlierTabHasNone() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val overlay = View(activity)
        val bar = BottomTabView(activity)
        // The adapter gives index 0 no view and index 1 the overlay, so only a later tab owns one.
        bar.adapter = object : TabAdapter<Unit>(Unit) {
            override fun count() = 2
            override fun iconDrawable(index: Int, context: Context) = ColorDrawable(0)
            override fun createView(index: Int, context: Context) = if (index == 1) overlay else null
        }
        bar.setItemSelected(1)
        // Each tab's view and item are read together, so every visibility change is checked in one
        // assertion.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(overlay.visibility, bar.itemViewList[1].visibility))
        bar.setItemSelected(0)
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(overlay.visibility, bar.itemViewList[1].visibility))
    }
}
