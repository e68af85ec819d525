/*
 * Wraps a MediaPlayer that is created only when the TextureView first reports a surface. At that
 * point the player reads the URL, so setDataSource must come first. The listeners look up the
 * callback each time they fire, so the callback may be set later. A later surface only rebinds the
 * existing player. Control calls made before the player exists, or after release, do nothing, and
 * position and duration then read 0.
 */
package unnamed

import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.view.Surface
import com.zenbefen.android.lib_hogeview.view.player.BaseVideoPlayer

/**
 * The playback engine on android.media.MediaPlayer: it opens the source once the player view's
 * TextureView has a surface, and reports to the [PlayerCallback] it is given.
 */
class VideoPlayerIjk(private val view: BaseVideoPlayer) : VideoPlayer {
    private var url: String? = null
    private var callback: PlayerCallback? = null
    private var mediaPlayer: MediaPlayer? = null

    fun setDataSource(url: String) {
        this.url = url
    }

    fun setPlayerCallback(callback: PlayerCallback) {
        this.callback = callback
    }

    override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
        val surface = Surface(texture)
        // A player already exists, for example after the view is re-attached. It only gets the new
        // surface and keeps its state.
        mediaPlayer?.let { return it.setSurface(surface) }
        val player = MediaPlayer()
        mediaPlayer = player
        player.setSurface(surface)
        player.setOnPreparedListener { callback?.onPrepared() }
        player.setOnVideoSizeChangedListener { _, w, h -> callback?.onVideoSizeChanged(w, h) }
        player.setOnBufferingUpdateListener { _, percent -> callback?.setBufferProgress(percent) }
        player.setOnCompletionListener { callback?.onCompletion() }
        // Returning false marks the info as not handled.
        player.setOnInfoListener { _, what, extra -> callback?.onInfo(what, extra.toString()); false }
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        player.setOnErrorListener { _, what, extra -> callback?.onError(what, extra.toString()); true }
        // A failure while setting the source or starting preparation reaches the callback as
        // MEDIA_ERROR_UNKNOWN, with the exception's text.
        try {
            player.setDataSource(url)
            // Preparation runs in the background, and onPrepared tells the callback when start may
            // be called.
            player.prepareAsync()
        } catch (e: Exception) {
            callback?.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, e.toString())
        }
    }

    override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {}

    override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
        // Detaches the surface but keeps the player. Returning true lets the TextureView release
        // its SurfaceTexture.
        mediaPlayer?.setSurface(null)
        return true
    }

    override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {}

    override fun start() {
        mediaPlayer?.start()
    }

    override fun pause() {
        mediaPlayer?.pause()
    }

    override fun release() {
        mediaPlayer?.release()
        // Clearing the field makes later calls no-ops and lets the next surface build a fresh
        // player.
        mediaPlayer = null
    }

    override fun seekTo(position: Long) {
        mediaPlayer?.seekTo(position.toInt())
    }

    /**
     * Converts MediaPlayer's Int milliseconds to Long, or gives 0 when there is no player.
     */
    override fun getCurrentPosition(): Long = mediaPlayer?.currentPosition?.toLong() ?: 0

    override fun getDuration(): Long = mediaPlayer?.duration?.toLong() ?: 0
}
