/*
 * Holds ordered lists of interceptors, providers and modules in one unsynchronized singleton, so
 * registration belongs to startup. open logs the route and gives every interceptor a turn, in
 * order, until one returns true. Otherwise it hands the route to the first provider whose canOpen
 * accepts it. Registration order therefore settles overlaps: AppLinkRouterProvider accepts any
 * route with a scheme, so it must be registered after WebRouterProvider for http links to reach
 * the in-app browser.
 */
package unnamed

import android.content.Context
import com.alibaba.android.arouter.launcher.ARouter

/**
 * Opens the app's routes: ARouter paths ("/web/Default"), web URLs, links of other apps. Each
 * route goes to the interceptors first, in order, then to the first provider that takes it.
 */
object Router {
    private val interceptors = ArrayList<RouterInterceptor>()

    private val providers = ArrayList<RouterProvider>()

    private val modules = ArrayList<RouterModule>()

    val instance: Router get() = this

    /**
     * The instance property's getter already takes the JVM name getInstance, so this function
     * needs a different name for Java callers.
     */
    @JvmName("instanceOf") fun getInstance() = this

    fun addInterceptor(interceptor: RouterInterceptor) {
        interceptors.add(interceptor)
    }

    fun addInterceptorAt(index: Int, interceptor: RouterInterceptor) {
        interceptors.add(index, interceptor)
    }

    /** Keeps a module of the app that adds to the routes (the Hoo component's). */
    fun registerModule(module: RouterModule) {
        modules.add(module)
    }

    fun registerProviders(vararg provider: RouterProvider) {
        providers.addAll(provider)
    }

    /** Opens the route; false when there is none or nothing takes it. */
    fun open(route: String?, context: Context, params: Map<String, Any?>? = null): Boolean {
        Logger.debug("Router", "open $route")
        if (route == null) return false
        // any stops at the first true, so later interceptors and all providers never see that
        // route.
        if (interceptors.any { it.intercept(route, context, params) }) return true
        val provider = providers.firstOrNull { it.canOpen(route) } ?: return false
        provider.open(route, context, params ?: emptyMap())
        return true
    }

    /**
     * Opens a module of the app by its id, which names one of its pages ("news_detail/NewsInfoStyle1"),
     * with the params as extras.
     */
    fun openModule(moduleId: String, context: Context, params: Map<String, Any?>) =
        open("/" + moduleId.trim('/'), context, params)

    /** Opens the route where one takes it, and tells whether one did. */
    fun canOpen(route: String, context: Context) = open(route, context)

    /** The ARouter service of this type. */
    fun <T> navigation(service: Class<out T>): T? = ARouter.getInstance().navigation(service)
}

/** A module of the app that the router keeps (the Hoo component registers one). */
class RouterModule

/** Sees each route before the providers; true when it has dealt with the route. */
interface RouterInterceptor {
    /**
     * params is null when the caller of open passed none; the empty-map default is applied only
     * after the interceptors have run.
     */
    fun intercept(route: String, context: Context, params: Map<String, Any?>?): Boolean
}

/** Opens one kind of route. */
interface RouterProvider {
    fun canOpen(route: String): Boolean

    fun open(route: String, context: Context, params: Map<String, Any?>)
}
