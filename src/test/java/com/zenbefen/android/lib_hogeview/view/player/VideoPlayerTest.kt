/*
 * Exercises BaseVideoPlayer inside an Activity with Robolectric's MediaPlayer shadow, and records
 * every PlayerListener callback as URL-prefixed text in one shared list. player() builds and
 * attaches a view for a URL that has registered media info. surfaceReady() stands in for the
 * TextureView getting its surface, which is when a preparing player moves on to playing. The test
 * covers toggling play and pause, entering fullscreen and leaving it through the back press, one
 * player stopping another, and audio-focus loss and controller release pausing playback.
 */
package com.zenbefen.android.lib_hogeview.view.player

import android.app.Activity
import android.graphics.SurfaceTexture
import android.media.AudioManager
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import unnamed.PlayerListener
import unnamed.PlayerState
import unnamed.ScreenMode
import unnamed.VideoPlayerController

@RunWith(RobolectricTestRunner::class)
class VideoPlayerTest {
    /**
     * Shared by every player, so the order of events across players can be asserted.
     */
    private val events = ArrayList<String>()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun player(url: String) = BaseVideoPlayer(activity).apply {
        // Media info for the URL lets the shadow prepare it with a 60-second duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(60_000, 0))
        activity.setContentView(this)
        setVideoUrl(url)
        setPlayerListener(object : PlayerListener {
            override fun onComplete() { events.add("$url complete") }
            override fun onError(what: Int, extra: String?) { events.add("$url error") }
            override fun onPlaying() { events.add("$url playing") }
            override fun onPreparing() { events.add("$url preparing") }
            override fun onStop(closed: Boolean) { events.add("$url stop $closed") }
        })
    }

    /** The host's part: the TextureView gets its surface once it is drawn. */
    private fun BaseVideoPlayer.surfaceReady() {
        videoPlayer!!.onSurfaceTextureAvailable(SurfaceTexture(0), 640, 360)
        // Idling runs what the surface callback posts, so the state has settled before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aUrlPreparesAndPlaysPausesOnTapGoesFullscreenAndASecondPlayerStopsTheFirst() {
        val first = player("http://localhost/a.mp4")
        first.togglePlay()
        // Until a surface exists, togglePlay leaves the player in PREPARING.
        assertEquals(PlayerState.STATE_PREPARING, first.playerState)
        first.surfaceReady()
        assertEquals(PlayerState.STATE_PLAYING, first.playerState)
        first.togglePlay()
        assertEquals(PlayerState.STATE_PAUSE, first.playerState)

        first.findViewById<android.view.View>(com.zenbefen.android.lib_hogeview.R.id.player_action_full_screen).performClick()
        assertEquals(ScreenMode.SCREEN_FULLSCREEN, first.screen)
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
        // handleBackPressed answers true when it consumed the back press by leaving fullscreen.
        assertEquals(true, VideoPlayerController.getInstance().handleBackPressed())
        assertEquals(ScreenMode.SCREEN_NORMAL, first.screen)

        val second = player("http://localhost/b.mp4")
        second.togglePlay()
        second.surfaceReady()
        assertEquals(PlayerState.STATE_PLAYING, second.playerState)
        // The first player is stopped with closed false only after the second starts preparing,
        // and before the second plays.
        assertEquals(
            listOf("http://localhost/a.mp4 preparing", "http://localhost/a.mp4 playing", "http://localhost/b.mp4 preparing",
                "http://localhost/a.mp4 stop false", "http://localhost/b.mp4 playing"),
            events,
        )

        // A call takes the sound: the player pauses; released while playing, it pauses too.
        val sound = activity.getSystemService(AudioManager::class.java)
        // The shadow keeps the latest focus request, which is the one made when the second player
        // started.
        shadowOf(sound).lastAudioFocusRequest.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        assertEquals(PlayerState.STATE_PAUSE, second.playerState)
        second.togglePlay()
        assertEquals(PlayerState.STATE_PLAYING, second.playerState)
        VideoPlayerController.getInstance().release()
        // Releasing the controller leaves the playing player paused, not stopped.
        assertEquals(PlayerState.STATE_PAUSE, second.playerState)
    }
}
