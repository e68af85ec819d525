/*
 * Sends playAudio method calls the way the Flutter side would and checks the native audio player,
 * the floating audio window and the playback reports sent back to Flutter. The arguments of each
 * call carry only the keys for one action: a playlist with a start index, a seek and speed, a
 * speed pick, a float-window request, or a state change. Idling after every call lets the bound
 * AudioServer and its posted listeners run before the assertions. reported() reads the engine's
 * record of sendAudioPlayData messages and parses each data string as JSON, so its last entry is
 * the newest state.
 */
package com.zenbefen.android.mod_flutter

import android.app.Activity
import android.content.ComponentName
import android.os.Looper
import android.widget.TextView
import com.zenbefen.android.lib_architecture.floatview.AudioFloatLayout
import com.zenbefen.android.lib_hogeview.view.audio.AudioServer
import com.zenbefen.android.lib_hogeview.view.audio.SingletonAudioPlayer
import com.zenbefen.android.start.Host
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.util.DataSource
import unnamed.FloatViewManager
import unnamed.FlutterBoostHost
import unnamed.FlutterChannel

@RunWith(RobolectricTestRunner::class)
class FlutterAudioTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun playAudio(arguments: Map<String, Any?>) {
        FlutterChannel.receive(MethodCall("playAudio", arguments), object : MethodChannel.Result {
            // The results are ignored; the test checks the effects on the player instead.
            override fun success(result: Any?) {}

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}
        })
        idle()
    }

    private fun item(id: String): Map<String, Any?> {
        val url = "http://localhost/$id.mp3"
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(60_000, 0))
        // The keys mirror a Flutter playlist item; m3u8 holds the URL that was given media info
        // above.
        return mapOf("id" to id, "title" to id.uppercase(), "m3u8" to url, "indexpic" to "")
    }

    /** What the app told the Flutter side of the playback, in order. */
    private fun reported() = FlutterBoostHost.instance().engine.sent.map { it.second }
        .filter { it.method == "sendAudioPlayData" }
        .map { JSONObject((it.arguments as Map<*, *>)["data"] as String) }

    @Test
    fun aPlaylistFromFlutterPlaysAndItsControlsAndFloatWindowFollow() {
        Host.start()
        idle()
        // The host's part: binding to AudioServer hands over the service's binder.
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(AudioServer::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, AudioServer::class.java), service.onBind(null))
        Robolectric.buildActivity(Activity::class.java).setup()

        // Index 0 starts the first item, and a report with state play is expected afterwards.
        playAudio(mapOf("playData" to listOf(item("a"), item("b")), "index" to 0, "callBackCurrentTime" to true))
        val player = SingletonAudioPlayer.getPlayer()
        assertTrue(player.isPlaying())
        assertEquals("a", player.getMusic(0)?.id)
        assertEquals("play", reported().last().getString("state"))

        // seekTime is in seconds and playSpeed is a Double, so 30.0 becomes 30 000 ms and 1.5
        // becomes 1.5f.
        playAudio(mapOf("seekTime" to 30.0, "playSpeed" to 1.5))
        assertEquals(30_000L, player.getCurrentPosition())
        assertEquals(1.5f, player.getPlaySpeed())
        // Without the picker, the speed picked on the Flutter side comes as a Double too.
        playAudio(mapOf("isSelectPlaySpeed" to false, "playSpeed" to 0.75))
        assertEquals(0.75f, player.getPlaySpeed())
        // A second pick in a row checks that each new speed replaces the previous one.
        playAudio(mapOf("isSelectPlaySpeed" to false, "playSpeed" to 1.25))
        assertEquals(1.25f, player.getPlaySpeed())

        // The float window needs the overlay permission, granted here through the settings shadow.
        ShadowSettings.setCanDrawOverlays(true)
        playAudio(mapOf("floatWindowType" to "show"))
        // The float layout comes from FloatViewManager once a show request has been handled.
        val float = FloatViewManager.floatLayout as AudioFloatLayout
        // The float's first child is a TextView, and its label is checked while playback runs.
        assertEquals("暂停", (float.getChildAt(0) as TextView).text.toString())

        // A pause state stops playback and is reported back to Flutter as pause.
        playAudio(mapOf("state" to "pause"))
        assertTrue(!player.isPlaying())
        assertEquals("pause", reported().last().getString("state"))
    }
}
