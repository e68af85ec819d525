/*
 * Combines playback controls with the TextureView surface callbacks, so one object both drives
 * playback and receives the surface it draws on.
 */
package unnamed

import android.view.TextureView

/** A playback engine, drawing on the TextureView it listens to. */
interface VideoPlayer : TextureView.SurfaceTextureListener {
    fun start()
    fun pause()
    fun release()
    fun seekTo(position: Long)
    fun getCurrentPosition(): Long
    fun getDuration(): Long
}
