package unnamed

import android.os.Handler
import android.os.Looper

/**
 * Runs a block on the main thread: at once when called there, else posted to it.
 */
object MainThreadExecutor {
    private val handler = Handler(Looper.getMainLooper())

    fun execute(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else handler.post(block)
    }
}
