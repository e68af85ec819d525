/*
 * Drives the audio player against Robolectric's MediaPlayer shadow, with a real AudioServer
 * instance bound in place of a system binding. The setup records each MediaPlayer the service
 * creates, so a test can fire its completion listener. It also registers media info per track, so
 * preparing succeeds with a 60-second duration. One test walks a two-track playlist through play,
 * seek, speed, pause and completion, with autoPlay off and then on. The other checks that calls
 * made before the service connects share a single binding, and that stopping during a pending bind
 * still stops the service.
 */
package com.zenbefen.android.lib_hogeview.view.audio

import android.content.ComponentName
import android.media.MediaPlayer
import android.os.Looper
import com.zenbefen.android.lib_hogeview.view.audio.bean.Audio
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class AudioPlayerTest {
    /**
     * Every MediaPlayer created during a test, in creation order; last() is the newest one, whose
     * completion the test fires.
     */
    private val players = ArrayList<MediaPlayer>()
    private val statuses = ArrayList<Int>()
    private val tracks = ArrayList<Int>()

    /**
     * Runs all queued main-looper tasks, so posted service callbacks and listener calls have
     * happened before an assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun track(id: String) = Audio().apply {
        this.id = id
        url = "http://localhost/$id.mp3"
        // The shadow cannot prepare a data source without registered media info; 60 000 ms leaves
        // room for the 30 000 ms seek below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(60_000, 0))
    }

    @Before
    fun start() {
        ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }
        // The host's part: binding to AudioServer hands over the service's binder.
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(AudioServer::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, AudioServer::class.java), service.onBind(null))
    }

    @Test
    fun aPlaylistPlaysTrackByTrackAndPauseSeekAndSpeedReachTheService() {
        SingletonAudioPlayer.init(RuntimeEnvironment.getApplication())
        val player = SingletonAudioPlayer.requireInstance()
        player.setStatusListener { statuses.add(it) }
        player.addMusicChangeListener { index, _ -> tracks.add(index) }
        player.setPlaylistAndId("list-1", listOf(track("a"), track("b")))
        player.playIndex(0)
        idle()
        assertEquals(listOf(0), tracks)
        // One playIndex reports exactly two statuses, 3 then 1, and a single track change to index
        // 0.
        assertEquals(listOf(3, 1), statuses)

        player.seek(30_000)
        player.setPlaySpeed(1.5f)
        idle()
        // Seek and speed go through the service and are read back from it once the looper has
        // idled.
        assertEquals(30_000L, player.getCurrentPosition())
        assertEquals(1.5f, player.getPlaySpeed())
        player.pause()
        idle()
        assertEquals(2, statuses.last())

        // Without autoPlay a track that ends is the last; with it the next one is ready and plays.
        shadowOf(players.last()).invokeCompletionListener()
        idle()
        // With autoPlay off, the completion adds 2 then 5 and no track change, so tracks still
        // holds only the first play.
        assertEquals(listOf(2, 5), statuses.takeLast(2))
        assertEquals(listOf(0), tracks)
        player.autoPlay = true
        player.playIndex(0)
        idle()
        shadowOf(players.last()).invokeCompletionListener()
        idle()
        // With autoPlay on, replaying index 0 logs track 0 again, and its completion advances to
        // index 1 without another call.
        assertEquals(listOf(1, 5, 3, 1), statuses.takeLast(4))
        assertEquals(listOf(0, 0, 1), tracks)
    }

    @Test
    fun callsBeforeTheServiceConnectsBindItOnceAndAStopEndsABindStillInFlight() {
        val app = RuntimeEnvironment.getApplication()
        // An anonymous subclass uses BaseAudioPlayer directly, without the singleton, so this test
        // owns its service binding.
        val player = object : BaseAudioPlayer(app) {}
        player.setPlaylistAndId("list-1", listOf(track("a")))
        player.pause()
        player.play()
        idle()
        // The pause and play queued before the connection still produce only one bound connection,
        // and playback is on after it connects.
        assertEquals(1, shadowOf(app).boundServiceConnections.size)
        assertTrue(player.isBridgePlaying())

        // A player whose bind has not connected yet: stopping it unbinds and stops the service.
        shadowOf(app).declareComponentUnbindable(ComponentName(app, AudioServer::class.java))
        val other = object : BaseAudioPlayer(app) {}
        other.play()
        other.stop()
        idle()
        // The shadow records stopService calls, so this shows that stop reached the service even
        // though no connection was made.
        assertEquals(AudioServer::class.java.name, shadowOf(app).nextStoppedService?.component?.className)
    }
}
