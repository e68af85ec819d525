/*
 * Fills ARouter's route groups by hand from the generated root and group classes, then reruns
 * ARouter's after-init step through reflection.
 */
package com.zenbefen.android.lib_router

import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.routes.`ARouter$$Group$$arouter`
import com.alibaba.android.arouter.routes.`ARouter$$Root$$app`

/**
 * Hands ARouter the route tables. On a device ARouter finds them by reading the app's dex files;
 * where there are none to read (on the JVM, under Robolectric) it finds no route, not even its own
 * services, so the groups are added here, after init, and its interceptor service is looked up
 * again now that its route is known.
 */
object RouteTables {
    fun register() {
        val groups = LinkedHashMap<String, Class<out IRouteGroup>>()
        // The root fills groups with each group name mapped to its group class.
        `ARouter$$Root$$app`().loadInto(groups)
        // ARouter's own group goes in first, since it holds the routes of ARouter's built-in
        // services.
        ARouter.getInstance().addRouteGroup(`ARouter$$Group$$arouter`())
        // Each group class is built through its no-argument constructor; a reflection failure
        // propagates out of register, and so out of Application.onCreate.
        groups.values.forEach { ARouter.getInstance().addRouteGroup(it.getDeclaredConstructor().newInstance()) }
        // afterInit is not public, so it is made accessible and invoked with no receiver, as a
        // static method.
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredMethod("afterInit").apply {
            isAccessible = true
            invoke(null)
        }
    }
}
