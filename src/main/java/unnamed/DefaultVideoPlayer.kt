/*
 * A player view that starts playback with play() and stops it with pause(); VideoPlayerView is
 * another name for it.
 */
package unnamed

import android.content.Context
import com.zenbefen.android.lib_hogeview.view.player.BaseVideoPlayer

/** The player view with the default controls, started and paused from code. */
class DefaultVideoPlayer(context: Context) : BaseVideoPlayer(context) {
    fun play() = startPlay()

    fun pause() {
        // togglePlay flips the state, so it is called only while playing; otherwise pause would
        // start a paused player.
        if (playerState == PlayerState.STATE_PLAYING) togglePlay()
    }
}

/** The player view of the mini-programs' video component. */
typealias VideoPlayerView = DefaultVideoPlayer
