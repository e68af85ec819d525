/*
 * Intercepts two route forms and turns each into a "WeChat" dispatch through
 * ActivityResultDispatcher, carrying a user name, a decoded page path and a type of 0. Any other
 * route returns false.
 */
package unnamed

import android.content.Context
import android.net.Uri

class WeChatMiniAppRouterInterceptor(
) : RouterInterceptor {

    val TAG = "WXMiniAppRouterInterceptor"
    override fun intercept(route: String, context: Context, params: Map<String, Any?>?): Boolean {
        var mutableParams = hashMapOf<String, Any?>()
        params?.also { mutableParams.putAll(params) }

        LogUtil.log(TAG, "----intercept------" + route)
        //解析形如 weapp://uApp/page_path 的路由
        if (route.startsWith("weapp://")) {
            val parts = route.replace("weapp://", "").split("/", limit = 2)
            val pagePath = if (parts.size == 1) "" else parts[1]
            val userName = parts[0]
            var path = ""

            // A decode failure leaves path empty instead of failing the route.
            try { path = Uri.decode(pagePath) } catch (e: Exception) {}

            reportWeChatEvent(userName, path)
            return true
        }
        //解析 goWXMini/goWXMini 路由，userName 与 path 优先取自 params
        else if (route.startsWith("goWXMini/goWXMini")) {
            LogUtil.log(TAG, "----intercept------" + route)
            val routeParams = UrlHelper.getQueryParams(route)
            // Values in params take precedence over the route's query string. Either may be null,
            // and a null page path becomes an empty string before decoding.
            val userName = params?.get("userName")?.toString() ?: routeParams["userName"]?.toString()
            val pagePath: String? = params?.get("path")?.toString() ?: routeParams["path"]?.toString()

            reportWeChatEvent(userName, Uri.decode(pagePath ?: ""))
            return true
        }
        return false
    }

    /**
     * 数据上报
     */
    fun reportWeChatEvent(wxUserName: String?, wxPage: String? = "", miniProgramType: Int = 0) {
        ActivityResultDispatcher.dispatch("WeChat", mapOf("wxUserName" to wxUserName, "wxPage" to wxPage, "miniProgramType" to miniProgramType.toString()))
    }

}
