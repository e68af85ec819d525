/*
 * Plugs Weibo into the account platform scheme. initialize registers the SDK from the config
 * parameters, login starts a Weibo login tagged with the request's event code, and the result
 * listener passes activity results to the SDK's authorize callback.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.zenbefen.android.lib_architecture.model.AccountLoginRequest

/** Weibo as the app's platform "weibo": set up from the config, login, and the login's answer. */
object WeiboSdkRequest : AccountPlatform("weibo") {
    override fun initialize(context: Context, params: Map<String, String>) {
        val appKey = params["appKey"]
        // A missing or empty appKey logs a warning and skips init, so isReady stays false and
        // later results are ignored.
        if (appKey.isNullOrEmpty()) {
            Logger.warn("WeiboSdkRequest", "微博初始化失败：appKey为空")
            return
        }
        // A missing redirectUrl is passed as an empty string.
        WeiboSdkManager.init(context, appKey, params["redirectUrl"] ?: "")
    }

    override fun login(activity: Activity, loginRequest: AccountLoginRequest) {
        WeiboLoginHelper.loginWithWeibo(activity, loginRequest.eventCode)
    }

    override fun createResultListener(): ActivityResultListener = object : ActivityResultListener {
        override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, intent: Intent?) {
            // Results that arrive before the SDK is ready are dropped. Since ready is set only
            // after init, getSsoHandler is never reached without an api.
            if (WeiboSdkManager.isReady()) WeiboSdkManager.getSsoHandler().authorizeCallback(activity, requestCode, resultCode, intent)
        }
    }
}
