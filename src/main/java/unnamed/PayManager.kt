/*
 * Sends payment work to the PayChannel handler registered in payHandlers under a brand key. pay
 * starts a payment from the current activity. cacheParams stores extra parameters per brand, and
 * retryPendingPayments passes each stored entry to payWithParams, which gives it to that brand's
 * handler.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.zenbefen.android.lib_architecture.model.PayRequest

object PayManager {

    val payHandlers: MutableMap<String, PayChannel> = mutableMapOf()

    /**
     * 用来存储第三方支付时的额外参数
     */
    val brandParams = mutableMapOf<String, Map<String, String?>>()

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        // Every registered handler's helper gets the result, so each helper must ignore request
        // codes that are not its own.
        for (entry in payHandlers.entries) {
            entry.value.provideHelper()?.onActivityResult(activity, requestCode, resultCode, data)
        }
    }

    /**
     * 支付结果信息返回给sdk
     */
    fun payWithParams(context: Context, brand: String, params: Map<String, String?>) {

        // An unregistered brand is silently ignored. The current activity is used when there is
        // one; otherwise the passed context is used.
        payHandlers[brand]?.let { payHandler ->
            ActivityTracker.currentActivity()?.let { payHandler.handlePayResult(it, params) } ?: payHandler.handlePayResult(context, params)
        }
    }

    /**
     * 重新拉取支付结果
     */
    fun retryPendingPayments(context: Context) {
        // Entries stay cached after the retry, so each later call sends them again.
        brandParams.entries.forEach {
            // Retry payment
            payWithParams(context, it.key, it.value)
        }
    }

    /**
     * @param brand 接入的第三方支付
     * @param params 第三方支付需要的额外参数
     */
    fun cacheParams(brand: String, params: Map<String, String?>) {
        // A second call for the same brand replaces the earlier parameters.
        brandParams[brand] = params

    }

    fun pay(brand: String, payRequest: PayRequest) {
        if (payHandlers.containsKey(brand)) {
            val activity = ActivityTracker.currentActivity()
            if (activity != null) {
                payHandlers[brand]?.startPay(activity, payRequest)
            } else {
                LogUtil.log("PayManager", "当前无可以使用的Activity环境")
            }
        } else {
            LogUtil.log("PayManager", "支付失败，当前第三方支付sdk未正常初始化： $brand")
        }
    }
}
