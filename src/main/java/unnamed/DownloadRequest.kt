package unnamed

import io.reactivex.Scheduler

/**
 * A key of the store (with the [value] to save under it), a file or asset path, or a URL.
 * [cache] lets a network answer come from the HTTP cache; [scheduler] is the thread it runs on. A
 * network request goes with its [method], and a map [value] as its params; [targetId] is what a
 * stored target record keeps.
 */
class DownloadRequest(
    val path: String,
    val value: Any? = null,
    val scheduler: Scheduler? = null,
    val cache: Boolean = false,
    val method: RequestMethod = RequestMethod.GET,
    val targetId: Int = 0,
) {
    fun path() = path
}
