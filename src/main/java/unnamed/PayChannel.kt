/*
 * Base for payment channels: subclasses start a payment and handle its result map, and
 * provideHelper defaults to no result handler.
 */
package unnamed

import android.content.Context
import com.zenbefen.android.lib_architecture.model.PayRequest

abstract class PayChannel {
    abstract fun startPay(ctx: Context, request: PayRequest)
    abstract fun handlePayResult(ctx: Context, map: Map<String, String?>)
    open fun provideHelper(): ActivityResultHandler? {
        return null
    }
}
