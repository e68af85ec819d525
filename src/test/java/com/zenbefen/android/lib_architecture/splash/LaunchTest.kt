/*
 * Runs SplashActivity's first-launch consent. With no stored version code, the splash shows agree
 * and disagree buttons and a policy WebView. Agreeing stores the app's version code in
 * ConfigCenter's cache, runs initializers added to Analytics that wait for consent, and finishes
 * the splash. Disagreeing finishes it without storing a version code. A version code already
 * stored in PreferenceStore skips the consent entirely.
 */
package com.zenbefen.android.lib_architecture.splash

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import com.zenbefen.android.lib_architecture.R
import com.zenbefen.android.lib_base.base.BaseInitializer
import com.zenbefen.android.start.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import unnamed.ActivityUtils
import unnamed.Analytics
import unnamed.ConfigCenter
import unnamed.PreferenceStore

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Before
    fun start() = Host.start()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun launch(): SplashActivity {
        // An ACTION_MAIN intent starts the splash as a normal launch; idle runs the work it posts.
        val activity = Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        idle()
        return activity
    }

    /**
     * Searches from the window's decor view; returns null when the consent is not shown.
     */
    private fun consentView(activity: Activity, id: Int): View? = activity.window.decorView.findViewById(id)

    /** An initializer that waits for the consent. */
    class AfterConsent : BaseInitializer() {
        // Set only when initializeInternal runs, which happens after consent is given.
        var ran = false

        override fun initializeInternal(context: Context) {
            ran = true
        }
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun aFirstLaunchAsksForConsentAndAgreeingGoesOn() {
        val waiting = AfterConsent()
        Analytics.addInitializer(waiting)
        val splash = launch()
        val agree = consentView(splash, R.id.agree_button)
        assertNotNull(agree)
        assertFalse(splash.isFinishing)
        // The policy's page is as wide as the screen in density-independent pixels.
        val policy = consentView(splash, R.id.privacy_content) as android.webkit.WebView
        val screen = android.content.res.Resources.getSystem().displayMetrics
        // Under xhdpi the density is 2. A 640-pixel-wide screen, for example, gives 640 / 2 + 0.5
        // = 320.5, truncated to 320. The trailing comma keeps 320 from matching a longer number.
        assertTrue(shadowOf(policy).lastLoadDataWithBaseURL.data.contains("width=${(screen.widthPixels / screen.density + 0.5f).toInt()},"))

        agree!!.performClick()
        idle()
        val app = RuntimeEnvironment.getApplication()
        // Agreeing stores the current version code, so the config version no longer counts as
        // changed.
        assertEquals(ActivityUtils.getVersionCode(app), ConfigCenter.getCacheString("version_code"))
        assertFalse(ConfigCenter.isConfigVersionChanged())
        assertTrue(waiting.ran)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun disagreeingFinishesTheAppsActivities() {
        val splash = launch()
        consentView(splash, R.id.disagree_button)!!.performClick()
        idle()
        assertTrue(splash.isFinishing)
        assertEquals("", ConfigCenter.getCacheString("version_code"))
    }

    @Test
    fun aLaterLaunchAsksNothing() {
        // Storing the current version code first marks consent as already given, so no agree
        // button appears and the splash moves straight on.
        PreferenceStore.put("version_code", ActivityUtils.getVersionCode(RuntimeEnvironment.getApplication()))
        val splash = launch()
        assertNull(consentView(splash, R.id.agree_button))
        assertTrue(splash.isFinishing)
    }
}
