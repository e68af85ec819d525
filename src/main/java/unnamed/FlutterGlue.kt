/*
 * Connects the app to its Flutter pages. A route with the app scheme opens a FlutterBoost
 * container activity with the page name and merged params. The engine plugin opens a method
 * channel, stores it in FlutterChannel and forwards each call to the handler found in
 * ServiceRegistry. The remaining objects are shared singletons holding a service list, a progress
 * dialog and language helpers.
 */
package unnamed

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.idlefish.flutterboost.containers.FlutterBoostActivity
import io.flutter.embedding.android.FlutterActivityLaunchConfigs
import io.flutter.embedding.engine.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory
import org.json.JSONObject
import java.util.Locale

/** A page that may show the home tab bar. */
interface TabBarPage {
    fun isOnTabBar(): Boolean
}

/** The app's services, by what they are: the Flutter call handler, the channel registrations. */
object ServiceRegistry {
    private val services = ArrayList<Any>()

    val instance get() = this

    fun register(service: Any) {
        services.add(service)
    }

    /**
     * Matches by isInstance, so a subclass or implementation counts; with two matches the later
     * registration wins, and with none the result is null.
     */
    fun <T> get(type: Class<T>): T? = services.filterIsInstance(type).lastOrNull()

    /** Sends an event to the Flutter pages (the reflected audio player finds this by name). */
    @JvmStatic
    private fun sendEventMessage(name: String, arguments: Map<*, *>) = MethodChannelRegistry.invokeMethod(name, arguments)
}

/** Names the channel the app and its Flutter pages talk on. */
open class ChannelRegistration(val channelName: String) {
    /** The app's channel. */
    class Default : ChannelRegistration("com.zenbefen.android/hmas")
}

/** The container activities of the Flutter pages: those over the page below and the others. */
class FlutterRouteConfig(val transparentActivity: Class<out Activity>, val activity: Class<out Activity>)

/**
 * Opens the Flutter pages by their routes ("hmas://builtin/f_buildin_login?pageTransition=present"):
 * the page named last, with the query and the params, in the container its transition asks for.
 */
class FlutterPageRouterInterceptor(private val config: FlutterRouteConfig) : RouterInterceptor {
    override fun intercept(route: String, context: Context, params: Map<String, Any?>?): Boolean {
        val uri = Uri.parse(route)
        val page = uri.lastPathSegment
        if (uri.scheme != "hmas" || page == null) return false
        val pageParams = HashMap<String, Any?>(UrlHelper.getQueryParams(route))
        // Explicit params are put after the query ones, so a key in both takes the params' value:
        // a query with pageTransition=present and params with push give push.
        params?.let { pageParams.putAll(it) }
        val transition = pageParams["pageTransition"]?.toString() ?: TransitionConfig.push.name
        // The chosen transition is also copied into a nested map under the custom-parameter key,
        // next to the flat params.
        pageParams["hmas_page_custom_parameter"] = hashMapOf("pageTransition" to transition)
        val float = transition == TransitionConfig.presentFloat.name
        // Only presentFloat uses the transparent container; every other transition, present
        // included, uses the normal one.
        @Suppress("UNCHECKED_CAST")
        val container = (if (float) config.transparentActivity else config.activity) as Class<out FlutterBoostActivity>
        val builder = FlutterBoostActivity.CachedEngineIntentBuilder(container).url(page).urlParams(pageParams)
        // The transparent background mode lets the page below show through the floating page.
        if (float) builder.backgroundMode(FlutterActivityLaunchConfigs.BackgroundMode.transparent)
        val intent = builder.build(context)
        // An application or service context has no task of its own, so starting an activity from
        // it needs a new task.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        return true
    }
}

/**
 * The engine's plugin of the app: it opens the app's channel on the engine's messenger, hands the
 * calls of the Flutter pages to the registered call handler and registers the news view they embed.
 */
class EngineReadyListener : FlutterPlugin {
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Without a registered ChannelRegistration, the default channel name is used.
        val registration = ServiceRegistry.get(ChannelRegistration::class.java) ?: ChannelRegistration.Default()
        val channel = MethodChannel(binding.binaryMessenger, registration.channelName)
        // The handler is looked up at each call: the initializers may register it after the engine starts.
        channel.setMethodCallHandler(object : MethodChannel.MethodCallHandler {
            override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
                // While no handler is registered, the Flutter side gets notImplemented rather than
                // a call left pending.
                ServiceRegistry.get(MethodChannel.MethodCallHandler::class.java)?.onMethodCall(call, result) ?: result.notImplemented()
            }
        })
        // FlutterChannel keeps the last channel opened; a later engine attachment replaces it.
        FlutterChannel.channel = channel
        // The news view the Flutter pages embed; the links it is asked to open go to the router.
        binding.platformViewRegistry.registerViewFactory("PlatformWebView", object : PlatformViewFactory() {
            // Creation args that are not a map are replaced by an empty map, so the view always
            // gets one.
            @Suppress("UNCHECKED_CAST")
            override fun create(context: Context, viewId: Int, args: Any?): PlatformView =
                PlatformWebView(context, binding.binaryMessenger, viewId, args as? Map<String, Any> ?: emptyMap()) { link ->
                    Router.open(link, context)
                }
        })
    }
}

/** The app's open channel to its Flutter pages. */
object FlutterChannel {
    /**
     * Null until an engine has attached the plugin; until then receive() handles nothing and
     * returns null.
     */
    var channel: MethodChannel? = null

    /** Hands a call of a Flutter page to the app's handler, as the engine does. */
    fun receive(call: MethodCall, result: MethodChannel.Result) = channel?.handler?.onMethodCall(call, result)
}

/** Dismisses a loading dialog over the top activity, or shows one. */
object LoadingDialogUtil {
    private var dialog: ProgressDialog? = null

    /**
     * Any dialog already held is dismissed first, so at most one is kept; a null activity leaves
     * none.
     */
    fun attach(activity: Activity?) {
        dismiss()
        dialog = activity?.let { ProgressDialog(it) }
    }

    fun setMessage(message: String) = dialog?.setMessage(message)

    fun show() = dialog?.show()

    fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }
}

/** The languages of the app's pages. */
object LanguageManager {
    /** The strings of the language pack the config holds under this code (configs/<code>.json), or none. */
    fun getLanguageMap(context: Context, code: String): JSONObject =
        ConfigCenter.configs[code]?.let { JSONObject(it) } ?: JSONObject()

    /**
     * Gives a BCP 47 tag such as "en-US" from the default locale.
     */
    fun getSystemLanguage(): String = Locale.getDefault().toLanguageTag()

    /** Shows the front activity again, in the language just saved. */
    fun applyLanguage(activity: Activity?) {
        activity?.recreate()
    }
}

/** The web views of pages: the one shown last is the current one. */
typealias WebViewManager = WebViewRegistry
