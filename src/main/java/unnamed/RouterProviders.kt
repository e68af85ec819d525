/*
 * Maps routes to ARouter navigations. Group providers take paths under "/group/", with the query
 * and the params as string extras. The web provider also wraps http(s) links, and the app-link
 * provider hands schemed routes to the system.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter

/**
 * The route providers of the app's modules. Each ARouter group's provider opens the paths of its
 * group ("/scan/records?x=1"), with the query and the params as extras, typed as the route declares.
 */
abstract class GroupRouterProvider(private val group: String) : RouterProvider {
    /**
     * The trailing slash keeps "/scanner/x" out of the group "scan", and it also rejects a bare
     * "/scan".
     */
    override fun canOpen(route: String) = route.startsWith("/$group/")

    override fun open(route: String, context: Context, params: Map<String, Any?>) {
        val extras = Bundle()
        UrlHelper.getQueryParams(route).forEach { (key, value) -> extras.putString(key, value) }
        // Params are written after the query, so for a shared key the param's value wins; a null
        // param is stored as a null string here but left out of the URI.
        params.forEach { (key, value) -> extras.putString(key, value?.toString()) }
        // Given as a URI with its query, ARouter converts each value to the type its route declares.
        val uri = Uri.parse(route).buildUpon()
        params.forEach { (key, value) -> if (value != null) uri.appendQueryParameter(key, value.toString()) }
        ARouter.getInstance().build(uri.build()).with(extras).navigation(context)
    }
}

/** The launcher's pages. */
class LauncherRouterProvider : GroupRouterProvider("launcher")

/** The home screen. */
class HomeRouterProvider : GroupRouterProvider("home")

/** The news detail page. */
class NewsDetailRouterProvider : GroupRouterProvider("news_detail")

/** QR scan and its history. */
class ScanRouterProvider : GroupRouterProvider("scan")

/** Web pages, in the in-app browser. */
class WebRouterProvider : GroupRouterProvider("web") {
    override fun canOpen(route: String) =
        super.canOpen(route) || route.startsWith("http://") || route.startsWith("https://")

    override fun open(route: String, context: Context, params: Map<String, Any?>) {
        if (super.canOpen(route)) return super.open(route, context, params)
        // A caller's own "url" param gives way to the link, since the added pair overrides it.
        super.open("/web/Default", context, params + ("url" to route))
    }
}

/** Links of other apps (tel:, weixin://, market://, …), to the app that takes them. */
class AppLinkRouterProvider : RouterProvider {
    override fun canOpen(route: String) = Uri.parse(route).scheme != null

    override fun open(route: String, context: Context, params: Map<String, Any?>) {
        // NEW_TASK lets a non-activity context start the link. When no app takes it, the failure
        // is only logged, and params are not used.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(route)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        runCatching { context.startActivity(intent) }.onFailure { Logger.error("Router", it) }
    }
}
