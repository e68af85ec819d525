/*
 * Base of the third-party platforms. Every hook has a default that either does nothing or only
 * logs, so a subclass overrides just the features its platform has.
 */
package unnamed

import android.app.Activity
import android.content.Context
import com.zenbefen.android.lib_architecture.model.AccountLoginRequest
import com.zenbefen.android.lib_architecture.model.ShareModel

/**
 * A third-party platform of the app (WeChat, QQ, Weibo), known by its name to
 * ActivityResultDispatcher: it gets the results of the activities it starts, and the requests made
 * of it by name.
 */
abstract class AccountPlatform(val name: String) {
    /** Sets the platform up with the parameters the main config gives it (appId, appKey, …). */
    open fun initialize(context: Context, params: Map<String, String>) {}

    /** Starts a login on the platform. */
    open fun login(activity: Activity, loginRequest: AccountLoginRequest) {
        // By default only the event code is logged; no login takes place.
        Logger.debug(name, "login ${loginRequest.eventCode}")
    }

    /** What receives the results of the activities this platform starts, if any. */
    open fun createResultListener(): ActivityResultListener? = null

    /** Opens a mini program of the platform; the params name it (wxUserName, wxPage, …). */
    open fun launchMiniProgram(params: Map<String, String>) {
        // The dispatcher has already dropped null values from params.
        Logger.debug(name, "launchMiniProgram $params")
    }

    /** Shares the model to this platform. */
    open fun share(activity: Activity, shareModel: ShareModel) {
        // By default only the share type is logged; nothing is shared.
        Logger.debug(name, "share ${shareModel.shareType}")
    }
}
