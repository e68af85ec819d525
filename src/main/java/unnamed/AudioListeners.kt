/*
 * Callback types for an audio player: status, track change, progress and buffering. The first
 * three are fun interfaces, so a lambda can stand in for them.
 */
package unnamed

/** The player's status: 1 playing, 0 or 2 paused, 3 ready, 4 stopped, 5 completed. */
fun interface OnStatusChangeListener {
    fun onStatusChange(status: Int)
}

/** Another track of the list plays: its index, and the list's size. */
fun interface OnMusicChangeListener {
    fun onMusicChange(index: Int, total: Int)
}

/** Where the track is (ms), how long it is (ms), and how much of it is buffered (%). */
fun interface OnProgressListener {
    fun onProgress(current: Long, duration: Long, bufferedPercentage: Int)
}

/**
 * It has two methods, so a lambda can't implement it; it needs an object.
 */
interface OnBufferingListener {
    fun onBufferingStart()
    fun onBufferingEnd()
}
