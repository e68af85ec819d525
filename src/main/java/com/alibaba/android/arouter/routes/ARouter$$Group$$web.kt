package com.alibaba.android.arouter.routes

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.zenbefen.android.comp_webview.WebActivity

/** The web group: the in-app browser. */
class `ARouter$$Group$$web` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        atlas["/web/Default"] = RouteMeta.build(RouteType.ACTIVITY, WebActivity::class.java, "/web/Default", "web", null, -1, Int.MIN_VALUE)
    }
}
