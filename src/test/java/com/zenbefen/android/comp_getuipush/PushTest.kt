/*
 * Robolectric tests of the push component on a started host. The push SDK must wait for consent, a
 * client id must reach both the native store and Flutter's preferences, and a pushed message must
 * become a notification whose tap opens its link. The last test covers a message with no payload,
 * a picture that fails to load, and taps that have nothing to open.
 */
package com.zenbefen.android.comp_getuipush

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.igexin.sdk.PushManager
import com.igexin.sdk.message.GTTransmitMessage
import com.zenbefen.android.start.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.Analytics
import unnamed.ClientIdStore
import unnamed.PreferenceStore

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private val notifications get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Starts the host before each test, so every test sees a started app.
     */
    @Before
    fun start() = Host.start()

    /**
     * Builds a fresh intent service for each call through Robolectric, so its onCreate runs.
     */
    private fun service() = Robolectric.buildService(GeituiIntentService::class.java).create().get()

    @Test
    fun thePushSdkStartsOnlyAfterConsent() {
        assertFalse(PushManager.getInstance().isInitialized())
        // Analytics.track is the consent step that must start the SDK.
        Analytics.track()
        assertTrue(PushManager.getInstance().isInitialized())
    }

    @Test
    fun aClientIdReachesTheStoreAndFlutter() {
        service().onReceiveClientId(app, "cid-42")
        assertEquals("cid-42", ClientIdStore.load())
        // The "flutter." prefix is the key form of Flutter's shared preferences, so the Dart side
        // reads the same id.
        assertEquals("cid-42", PreferenceStore.getString("flutter.hmas_geTuiClientId"))
    }

    @Test
    fun aMessagePostsANotificationWhoseTapOpensItsLink() {
        // In the aps object, title becomes the notification title, alert becomes its text, and
        // outlink is the link the tap opens.
        val payload = """{"aps":{"title":"早间新闻","alert":"今日要闻","outlink":"tel:10086"}}"""
        service().onReceiveMessageData(app, GTTransmitMessage(payload.toByteArray()))
        // The notification is posted through the main looper, so the looper is drained before the
        // check.
        shadowOf(Looper.getMainLooper()).idle()

        val posted = shadowOf(notifications).allNotifications.single()
        assertEquals("早间新闻", shadowOf(posted).contentTitle)
        assertEquals("今日要闻", shadowOf(posted).contentText)

        // The notification's PendingIntent saved the intent that a tap sends to GetuiJumpActivity.
        val tap = shadowOf(posted.contentIntent).savedIntents.single()
        Robolectric.buildActivity(GetuiJumpActivity::class.java, tap).setup()
        // Opening the tap clears the notification and starts a VIEW intent for the outlink.
        assertTrue(shadowOf(notifications).allNotifications.isEmpty())
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(Uri.parse("tel:10086"), opened.data)
    }

    @Test
    fun aMessageWithoutPayloadPictureOrLinkIsStillHandled() {
        // A null payload must be handled without throwing and posts no notification.
        service().onReceiveMessageData(app, GTTransmitMessage(null))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(notifications).allNotifications.isEmpty())

        // A picture that does not load: the notification shows without it.
        val payload = """{"aps":{"title":"晚间新闻","indexPic":"http://localhost:9/none.png"}}"""
        service().onReceiveMessageData(app, GTTransmitMessage(payload.toByteArray()))
        // The picture load runs off the main thread, so the test polls for up to ten seconds,
        // draining the main looper every 20 ms.
        val end = System.currentTimeMillis() + 10_000
        while (shadowOf(notifications).allNotifications.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val posted = shadowOf(notifications).allNotifications.single()
        assertEquals("晚间新闻", shadowOf(posted).contentTitle)

        // Its tap, with neither a link nor a module, opens nothing and closes, as does a tap whose intent has no extras.
        val tap = shadowOf(posted.contentIntent).savedIntents.single()
        for (intent in listOf(tap, Intent(app, GetuiJumpActivity::class.java))) {
            // Each intent must leave the activity finishing right after setup.
            assertTrue(Robolectric.buildActivity(GetuiJumpActivity::class.java, intent).setup().get().isFinishing)
        }
        // Neither tap started any activity.
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }
}
