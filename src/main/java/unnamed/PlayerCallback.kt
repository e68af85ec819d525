package unnamed

/** What a playback engine tells the player view. */
interface PlayerCallback {
    fun onPrepared()
    fun onVideoSizeChanged(width: Int, height: Int)
    fun onCompletion()
    fun onInfo(i: Int, msg: String)
    fun onCompletionListener()
    fun setBufferProgress(percent: Int)
    fun onError(what: Int, extra: String)
}

/**
 * What a player view tells the page that shows it, under either set of names (the launch advert
 * uses the onPlay… ones); a listener overrides those it needs.
 */
interface PlayerListener {
    fun onComplete() {}
    fun onError(what: Int, extra: String?) {}
    fun onPlaying() {}
    fun onPreparing() {}
    fun onStop(closed: Boolean) {}
    fun onPlayPrepare() {}
    fun onPlayStart(isSuccess: Boolean) {}
    /** Playback has moved on from the cover: the first frame shows. */
    fun onPlayNext() {}
    fun onPlayCompleted() {}
    fun onPlayError(code: Int, message: String) {}
}

/** Told when the player's controls show or hide. */
fun interface UiVisibleListener {
    fun onVisibleChanged(visible: Boolean)
}
