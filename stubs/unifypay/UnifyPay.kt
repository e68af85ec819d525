/*
 * Stand-in for the unified payment service ("unify", configured as HGUnifyPay; the maker's, not
 * served). A billing service is not rebuilt here: the channel registers as the app's "unify"
 * payment and answers every payment as not paid, on the event the page waits on (its request id).
 */
package unifypay

import android.content.Context
import androidx.startup.Initializer
import com.zenbefen.android.lib_architecture.model.PayRequest
import org.json.JSONObject
import unnamed.EventBus
import unnamed.PayChannel
import unnamed.PayManager

class UnifyPayChannel : PayChannel() {
    override fun startPay(ctx: Context, request: PayRequest) = answer(request.requestId)

    override fun handlePayResult(ctx: Context, map: Map<String, String?>) {
        map["requestId"]?.let(::answer)
    }

    private fun answer(requestId: String) {
        val result = JSONObject().put("requestId", requestId).put("payState", "0").put("message", "unpaid")
        EventBus.withFlag(requestId, JSONObject::class.java, false).post(result)
    }
}

/** Registers the channel with the app's payments. */
class UnifyPayInitializer : Initializer<Unit> {
    override fun create(context: Context) {
        PayManager.payHandlers["unify"] = UnifyPayChannel()
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}
