/*
 * Hands the context to the push SDK's singleton to start it.
 */
package unnamed

import android.content.Context
import com.igexin.sdk.PushManager

/** Starts the push SDK. */
object PushSdk {
    fun initialize(context: Context) = PushManager.getInstance().initialize(context)
}
