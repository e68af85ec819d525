/*
 * A registry of third-party platforms by name. Platforms and their config params can arrive in
 * either order: both are stored, and whichever arrives second triggers initialize. Activity
 * results go to every stored listener, while share, login and mini-program requests go to the one
 * platform named.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import com.zenbefen.android.lib_architecture.model.AccountLoginRequest
import com.zenbefen.android.lib_architecture.model.ShareModel
import com.zenbefen.android.lib_base.base.BaseApplication

/**
 * The app's third-party platforms by name: activity results go to each platform's listener, and a
 * request made by name goes to that platform. Each is set up with the parameters the main config
 * gives it, whichever of the two comes first.
 */
object ActivityResultDispatcher {
    /**
     * Keyed by name, so registering a platform under a name already present replaces the earlier
     * one.
     */
    private val platforms = LinkedHashMap<String, AccountPlatform>()

    private val listeners = LinkedHashMap<String, ActivityResultListener>()

    /**
     * Params are kept, so a platform registered after its config still gets them in register.
     */
    private val platformParams: MutableMap<String, Map<String, String?>> = LinkedHashMap()

    fun register(platform: AccountPlatform) {
        platforms[platform.name] = platform
        platform.createResultListener()?.let { listeners[platform.name] = it }
        // Covers the case where the config arrived first; otherwise registerThirdParty initializes
        // the platform later.
        platformParams[platform.name]?.let { initialize(platform, it) }
    }

    fun registerThirdParty(name: String, params: Map<String, String?>) {
        platformParams[name] = params
        platforms[name]?.let { initialize(it, params) }
    }

    /**
     * Null values are dropped, so {appId: "x", appKey: null} arrives as {appId: "x"}. The context
     * passed is the Application.
     */
    private fun initialize(platform: AccountPlatform, params: Map<String, String?>) =
        platform.initialize(BaseApplication.getInstance(), params.filterValues { it != null }.mapValues { it.value!! })

    fun dispatch(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        // Every listener receives every result, so each must check for its own request codes.
        listeners.values.forEach { it.onActivityResult(activity, requestCode, resultCode, data) }
    }

    /** Hands the share to the platform of its brand; done tells whether one took it. */
    fun dispatchShare(activity: Activity, shareModel: ShareModel, done: (Boolean) -> Unit) {
        // The platform is found by the share's brand; with none, nothing is shared and done gets
        // false.
        val platform = platforms[shareModel.brand]
        platform?.share(activity, shareModel)
        done(platform != null)
    }

    /** Starts a login on the platform of this name over the current activity. */
    fun login(name: String, loginRequest: AccountLoginRequest) {
        // With no live activity, the login is dropped and nothing is logged.
        val activity = ActivityTracker.currentActivity() ?: return
        platforms[name]?.login(activity, loginRequest) ?: Logger.warn("ActivityResultDispatcher", "$name is not registered")
    }

    /** Asks the platform of this name to open the mini program the params name. */
    fun dispatch(name: String, params: Map<String, String?>) {
        // Null values are dropped here too, so {wxPage: null} becomes an empty map.
        val values = params.entries.mapNotNull { (key, value) -> value?.let { key to it } }.toMap()
        platforms[name]?.launchMiniProgram(values) ?: Logger.warn("ActivityResultDispatcher", "$name is not registered")
    }
}

/**
 * The same object under a second name.
 */
typealias AccountRouter = ActivityResultDispatcher
