/*
 * Checks that Robolectric builds the manifest's BaseApplication and that getInstance returns that
 * same object. It also checks that the application tracks live activities: after two are set up
 * the count is two and the second is current, and finishAllSecondActivity finishes both.
 */
package com.zenbefen.android.lib_base.base

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BaseApplicationTest {
    @Test
    fun bootsFromTheManifestAndKeepsTheActivityStack() {
        val app = RuntimeEnvironment.getApplication() as BaseApplication
        assertSame(app, BaseApplication.getInstance())

        val first = Robolectric.buildActivity(Activity::class.java).setup().get()
        val second = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertEquals(2, app.getActivityCount())
        assertSame(second, app.getCurrentActivity())

        app.finishAllSecondActivity()
        assertTrue(first.isFinishing && second.isFinishing)
    }
}
