/*
 * Holds one MediaPlayer at a time over a list that clients set through the binder. Clients in any
 * process drive playback through IMusicPlayerBridge and register remote listeners, which every
 * broadcast reaches. playIndex starts a track: it releases the old player, announces the new track
 * and prepares asynchronously. The prepared, completion and error callbacks then send statuses.
 * The prepared flag gates every call on the player, while speed and autoPlay carry over from track
 * to track.
 */
package com.zenbefen.android.lib_hogeview.view.audio

import android.app.Service
import android.content.Intent
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.os.IBinder
import android.os.RemoteCallbackList
import com.zenbefen.android.lib_hogeview.IMusicPlayerBridge
import com.zenbefen.android.lib_hogeview.listener.IOnBufferingListener
import com.zenbefen.android.lib_hogeview.listener.IOnMusicChangeListener
import com.zenbefen.android.lib_hogeview.listener.IOnStatusChangeListener
import com.zenbefen.android.lib_hogeview.listener.IOnStopServiceListener
import com.zenbefen.android.lib_hogeview.view.audio.bean.Audio
import unnamed.Logger

/**
 * The audio service: it plays the list with MediaPlayer, going on to the next track when the
 * players' autoPlay asks for it, and tells the players in every process of the status (1 playing,
 * 2 paused, 3 ready, 4 stopped, 5 completed), the track in play and the buffering.
 */
class AudioServer : Service() {
    /**
     * Null before the first playIndex and after every release.
     */
    private var player: MediaPlayer? = null
    private var listId: String? = null
    private val list = ArrayList<Audio>()
    /**
     * -1 means no track has been chosen; only then does play() start from the first track.
     */
    private var index = -1
    /**
     * True only from the prepared callback until the next release; seeks, queries and pause check
     * it, so a player still preparing is left alone and the queries answer 0.
     */
    private var prepared = false
    /**
     * Carried across tracks: it is applied when a new track is prepared, unless it is 1.
     */
    private var speed = 1f
    /**
     * The last buffering percentage (0 to 100) reported for the current track, reset to 0 when a
     * track starts.
     */
    private var buffered = 0
    private var autoPlay = false

    private val stopListeners = RemoteCallbackList<IOnStopServiceListener>()
    private val bufferingListeners = RemoteCallbackList<IOnBufferingListener>()
    private val statusListeners = RemoteCallbackList<IOnStatusChangeListener>()
    private val musicListeners = RemoteCallbackList<IOnMusicChangeListener>()

    private val bridge = object : IMusicPlayerBridge.Stub() {
        override fun getMusicListId() = listId
        override fun getMusicList(): List<Audio> = ArrayList(list)
        // Replacing the list neither stops playback nor moves index, so the track in play goes on
        // and index now points into the new list.
        override fun setMusicList(id: String?, audios: List<Audio>?) {
            listId = id
            list.clear()
            audios?.let { list.addAll(it) }
        }
        override fun isPlaying() = prepared && player?.isPlaying == true
        override fun play() = this@AudioServer.play()
        override fun pause() = this@AudioServer.pause()
        override fun playIndex(position: Int) = this@AudioServer.playIndex(position)
        override fun reset() = this@AudioServer.reset()
        override fun setSeek(position: Int) {
            if (prepared) player?.seekTo(position)
        }
        override fun getCurrentPosition() = if (prepared) player?.currentPosition?.toLong() ?: 0L else 0L
        override fun getDuration() = if (prepared) player?.duration?.toLong() ?: 0L else 0L
        override fun getBufferedPercentage() = buffered
        override fun getPlaySpeed() = speed
        override fun setPlaySpeed(value: Float) {
            speed = value
            // An unprepared player gets the speed later, when its prepared callback runs.
            if (prepared) player?.let { it.playbackParams = PlaybackParams().setSpeed(value) }
        }
        override fun setAutoPlay(value: Boolean) {
            autoPlay = value
        }
        override fun registerOnStopListener(l: IOnStopServiceListener?) { stopListeners.register(l) }
        override fun unregisterOnStopListener(l: IOnStopServiceListener?) { stopListeners.unregister(l) }
        override fun registerOnBufferingListener(l: IOnBufferingListener?) { bufferingListeners.register(l) }
        override fun unregisterOnBufferingListener(l: IOnBufferingListener?) { bufferingListeners.unregister(l) }
        override fun registerOnStatusChangeListener(l: IOnStatusChangeListener?) { statusListeners.register(l) }
        override fun unregisterOnStatusChangeListener(l: IOnStatusChangeListener?) { statusListeners.unregister(l) }
        override fun registerOnMusicChangeListener(l: IOnMusicChangeListener?) { musicListeners.register(l) }
        override fun unregisterOnMusicChangeListener(l: IOnMusicChangeListener?) { musicListeners.unregister(l) }
    }

    override fun onBind(intent: Intent?): IBinder = bridge

    /**
     * A position outside the list returns at once, so the current playback goes on untouched.
     */
    private fun playIndex(position: Int) {
        val audio = list.getOrNull(position) ?: return
        release()
        index = position
        buffered = 0
        // Listeners hear of the change before preparation starts, as (position, size), for example
        // (2, 5) for the third of five tracks.
        musicListeners.each { it.onMusicChange(position, list.size) }
        val next = MediaPlayer()
        player = next
        next.setAudioAttributes(AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build())
        next.setOnPreparedListener {
            prepared = true
            // Status 3 and then status 1 go out back to back, once the track has started.
            status(3)
            if (speed != 1f) it.playbackParams = PlaybackParams().setSpeed(speed)
            it.start()
            status(1)
        }
        next.setOnBufferingUpdateListener { _, percent -> buffered = percent }
        next.setOnInfoListener { _, what, _ ->
            when (what) {
                MediaPlayer.MEDIA_INFO_BUFFERING_START -> bufferingListeners.each { it.onBufferingStart() }
                MediaPlayer.MEDIA_INFO_BUFFERING_END -> bufferingListeners.each { it.onBufferingEnd() }
            }
            // Returning false reports the info event as not handled.
            false
        }
        next.setOnCompletionListener {
            status(5)
            // With 3 tracks, finishing index 0 starts index 1; finishing index 2 fails 3 < 3, so
            // play stops after status 5.
            if (autoPlay && index + 1 < list.size) playIndex(index + 1)
        }
        next.setOnErrorListener { _, what, extra ->
            Logger.error("AudioServer", "error $what/$extra on ${audio.url}")
            status(4)
            // Returning true marks the error as handled, so MediaPlayer does not call the
            // completion listener as well, and no next track starts after an error.
            true
        }
        // If setDataSource or prepareAsync throws, the failure is logged and status 4 sent; the
        // player stays assigned but is never prepared.
        runCatching {
            next.setDataSource(audio.url)
            next.prepareAsync()
        }.onFailure {
            Logger.error("AudioServer", it)
            status(4)
        }
    }

    private fun play() {
        val current = player
        if (current == null || !prepared) {
            // While a track is preparing, or after it failed, play does nothing. After reset,
            // index is -1, so play starts over at track 0.
            if (index < 0 && list.isNotEmpty()) playIndex(0)
            return
        }
        current.start()
        status(1)
    }

    private fun pause() {
        if (prepared && player?.isPlaying == true) {
            player?.pause()
            status(2)
        }
    }

    private fun reset() {
        release()
        // Setting index back to -1 makes the next play() start from the first track.
        index = -1
        status(4)
    }

    private fun release() {
        player?.release()
        player = null
        prepared = false
    }

    private fun status(value: Int) = statusListeners.each { it.onStatusChange(value) }

    override fun onDestroy() {
        release()
        stopListeners.each { it.onStopService() }
        // kill unregisters every listener and stops any later broadcast on these lists.
        listOf(stopListeners, bufferingListeners, statusListeners, musicListeners).forEach { it.kill() }
        super.onDestroy()
    }

    /**
     * Each broadcast pairs beginBroadcast with finishBroadcast in a finally block. A failure in
     * one listener, such as a dead remote process, is caught, so the rest are still called.
     */
    private fun <T : android.os.IInterface> RemoteCallbackList<T>.each(call: (T) -> Unit) {
        val count = beginBroadcast()
        try {
            for (i in 0 until count) runCatching { call(getBroadcastItem(i)) }
        } finally {
            finishBroadcast()
        }
    }
}
