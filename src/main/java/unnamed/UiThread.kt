/*
 * Queues actions on the main looper through one Handler that all callers share, and returns
 * whether the action was queued.
 */
package unnamed

import android.os.Handler
import android.os.Looper

/** Runs work on the main thread, after what it is doing now. */
object UiThread {
    private val handler = Handler(Looper.getMainLooper())

    fun post(action: () -> Unit) = handler.post(action)
}
