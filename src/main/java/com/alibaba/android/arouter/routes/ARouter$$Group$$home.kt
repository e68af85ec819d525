/*
 * Registers the home group's one route, which ARouter loads the first time a path in group "home"
 * is navigated to.
 */
package com.alibaba.android.arouter.routes

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.zenbefen.android.mod_home.activity.HomeActivity

/** The home group: the home screen. */
class `ARouter$$Group$$home` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        // The -1 and Int.MIN_VALUE are the priority and extras that @Route gives when none are
        // set.
        atlas["/home/default"] = RouteMeta.build(RouteType.ACTIVITY, HomeActivity::class.java, "/home/default", "home", null, -1, Int.MIN_VALUE)
    }
}
