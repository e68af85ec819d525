/*
 * Fills the web group with its one route, to WebActivity, and types the query parameters a URI may
 * carry for it.
 */
package com.alibaba.android.arouter.routes

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.zenbefen.android.comp_webview.WebActivity

/** The web group: the in-app browser. */
class `ARouter$$Group$$web` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        // The types of WebActivity's autowired fields: 3 int, 6 float, 8 String.
        val params = hashMapOf(
            "url" to 8, "widthPercent" to 6, "heightPercent" to 6, "customWidth" to 3, "customHeight" to 3,
            "customPosition" to 8, "pageTransition" to 8, "uniqueSign" to 8, "title" to 8, "hiddenTitle" to 3,
            "forbiddenLeftSlid" to 3, "hideTopView" to 3, "hiddenFullButton" to 3, "showShareButton" to 3,
            "showOutlinkMenu" to 3, "showProgress" to 3, "progressColor" to 8, "hgWebShareTitle" to 8,
            "hgWebShareContentUrl" to 8, "hgWebShareImgUrl" to 8, "hgWebShareBrief" to 8, "navBarColor" to 8,
            "showStatusBar" to 3,
        )
        // When the route is opened by a URI such as
        // /web/Default?url=x&showProgress=1&widthPercent=0.8, ARouter parses each listed key by
        // its type here. So showProgress goes into the intent as the int 1 and widthPercent as the
        // float 0.8. The flags are ints, not booleans.
        atlas["/web/Default"] = RouteMeta.build(RouteType.ACTIVITY, WebActivity::class.java, "/web/Default", "web", params, -1, Int.MIN_VALUE)
    }
}
