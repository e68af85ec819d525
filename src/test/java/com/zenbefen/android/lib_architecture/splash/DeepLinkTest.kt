package com.zenbefen.android.lib_architecture.splash

import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.zenbefen.android.start.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** In a class of its own: ARouter keeps the Application of its first init for the whole JVM. */
@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {
    @Before
    fun start() = Host.start()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun aColdDeepLinkStartsTheSplashWithItsRoute() {
        // Uri.encode keeps the inner link's : and / inside one query value; the splash must
        // receive it decoded.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("hmas://open?link=" + Uri.encode("https://example.org/a")))
        val proxy = Robolectric.buildActivity(ProxyActivity::class.java, link).setup().get()
        // ARouter runs its interceptors on a thread of its own, then starts the activity.
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val end = System.currentTimeMillis() + 5_000
        while (app.peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(10)
        }
        // peekNextStartedActivity only looked; this call pops the intent that was found.
        val next = app.nextStartedActivity
        assertEquals(SplashActivity::class.java.name, next.component!!.className)
        assertEquals("https://example.org/a", next.getStringExtra("urlScheme"))
        assertTrue(proxy.isFinishing)
    }
}
