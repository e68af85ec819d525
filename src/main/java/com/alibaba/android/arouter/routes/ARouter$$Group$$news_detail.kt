/*
 * Fills the news_detail group with its one route, to NewsDetailActivity.
 */
package com.alibaba.android.arouter.routes

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.zenbefen.android.mod_newsdetail.NewsDetailActivity

/** The news_detail group: the article page. */
class `ARouter$$Group$$news_detail` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        // Both parameters are typed 8, String, so when the route is opened by a URI, ARouter
        // copies these query parameters into the intent as String extras.
        val params = hashMapOf("hmas_page_custom_parameter" to 8, "hmas_page_sign" to 8)
        atlas["/news_detail/NewsInfoStyle1"] = RouteMeta.build(
            RouteType.ACTIVITY, NewsDetailActivity::class.java, "/news_detail/NewsInfoStyle1", "news_detail", params, -1, Int.MIN_VALUE
        )
    }
}
