/*
 * Fills the launcher group's routes: two paths open SplashActivity and one opens ProxyActivity.
 * ARouter reads them in only when a "/launcher/..." path is first navigated to.
 */
package com.alibaba.android.arouter.routes

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.zenbefen.android.lib_architecture.splash.ProxyActivity
import com.zenbefen.android.lib_architecture.splash.SplashActivity

/**
 * The launcher group. /launcher/splashScheme is the splash screen started with the deep link to
 * open after it (its urlScheme).
 */
class `ARouter$$Group$$launcher` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        // Both splash routes share this map. 8 marks urlScheme as a String, so a urlScheme query
        // parameter of a navigated URI goes into the intent as a String extra.
        val urlScheme = hashMapOf("urlScheme" to 8)
        atlas["/launcher/splash"] = RouteMeta.build(RouteType.ACTIVITY, SplashActivity::class.java, "/launcher/splash", "launcher", urlScheme, -1, Int.MIN_VALUE)
        atlas["/launcher/splashScheme"] = RouteMeta.build(RouteType.ACTIVITY, SplashActivity::class.java, "/launcher/splashScheme", "launcher", urlScheme, -1, Int.MIN_VALUE)
        atlas["/launcher/proxy"] = RouteMeta.build(RouteType.ACTIVITY, ProxyActivity::class.java, "/launcher/proxy", "launcher", null, -1, Int.MIN_VALUE)
    }
}
