/*
 * Gives Flutter pages a fragment form; a tab fragment built from a route url passes its page name
 * and params on as the url and url_param arguments.
 */
package unnamed

import androidx.core.os.bundleOf
import com.idlefish.flutterboost.containers.FlutterBoostFragment

/** A Flutter page in a fragment: its url, and its params (hmas_page_sign, hmas_page_custom_parameter). */
open class FlutterPageFragment : FlutterBoostFragment() {
    fun getPageArgs(): Map<String, Any?> = getUrlParams()
}

/** The Flutter page of a home tab. */
class FlutterTabFragment : FlutterPageFragment() {
    private var keepAlive = false
    private var index = -1

    fun setKeepAlive(keepAlive: Boolean) {
        this.keepAlive = keepAlive
    }

    fun setIndex(index: Int) {
        this.index = index
    }

    companion object {
        /** The page of a url that [RouteParams] built: its page name, with the params of its query. */
        fun create(url: String) = FlutterTabFragment().apply {
            val params = RouteParams.parse(url)
            val custom = params["hmas_page_custom_parameter"]
            // An absent or empty custom parameter becomes an empty map, so the page always
            // receives a map here.
            params["hmas_page_custom_parameter"] =
                if (custom is String && custom.isNotEmpty()) HashMap(RouteParams.parse(custom)) else HashMap<String, Any>()
            arguments = bundleOf("url" to url.substringBefore('?'), "url_param" to params)
        }
    }
}
