/*
 * Bundles everything one request needs into values fixed at construction: every parameter but the
 * url has a default, so a caller names only what differs from a plain uncached GET with no value.
 */
package unnamed

import io.reactivex.Scheduler

/**
 * A key of the store (with the [value] to save under it), a file or asset path, or a URL.
 * [cache] lets a network answer come from the HTTP cache; [scheduler] is the thread it runs on. A
 * network request goes with its [method], and a map [value] as its params; [targetId] is what a
 * stored target record keeps. [ignoreETag] keeps the answer from coming from a stored copy (its
 * ETag); [useContentDisposition] asks for the server's file name and [needDecrypt] marks content
 * that comes encrypted: no step of the manager names a file or decrypts, so they are carried.
 */
class DownloadRequest(
    url: String,
    val value: Any? = null,
    val scheduler: Scheduler? = null,
    val cache: Boolean = false,
    val method: RequestMethod = RequestMethod.GET,
    val targetId: Int = 0,
    val ignoreETag: Boolean = false,
    val useContentDisposition: Boolean = false,
    val needDecrypt: Boolean = false,
) {
    /**
     * Whatever the request addresses, whether a key, a file or a URL, is read back from here.
     */
    val path = url

    fun path() = path
}
