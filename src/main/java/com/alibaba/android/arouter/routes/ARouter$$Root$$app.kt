/*
 * Tells ARouter which class holds each route group, so a group's routes are loaded only when one
 * of its paths is first used.
 */
package com.alibaba.android.arouter.routes

import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.facade.template.IRouteRoot

/** The app's route groups, as ARouter's compiler lists them. */
class `ARouter$$Root$$app` : IRouteRoot {
    override fun loadInto(routes: MutableMap<String, Class<out IRouteGroup>>) {
        // Each key must equal the group name in that class's routes and the first segment of its
        // paths.
        routes["launcher"] = `ARouter$$Group$$launcher`::class.java
        routes["scan"] = `ARouter$$Group$$scan`::class.java
        routes["home"] = `ARouter$$Group$$home`::class.java
        routes["web"] = `ARouter$$Group$$web`::class.java
        routes["news_detail"] = `ARouter$$Group$$news_detail`::class.java
    }
}
