/*
 * Reads and adds URL query parameters through android.net.Uri. It also hands URLs that are not web
 * URLs to whatever activity takes ACTION_VIEW for them.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Query parameters of URLs, and URLs of other apps' schemes.
 */
object UrlHelper {
    /** The URL's query parameters, decoded, in their order. */
    fun getQueryParams(url: String?): Map<String, String> {
        // A null URL returns an empty map before Uri.parse is reached.
        val uri = Uri.parse(url ?: return emptyMap())
        // Opaque URIs, such as tel: URIs, have no hierarchical query, and getQueryParameterNames
        // throws on them.
        if (uri.isOpaque) return emptyMap()
        // A name with no value maps to an empty string. For a repeated name, getQueryParameter
        // keeps only the first value.
        return uri.queryParameterNames.associateWith { uri.getQueryParameter(it) ?: "" }
    }

    /** The URL with the map's entries added to its query. */
    fun appendParams(url: String, params: Map<String, Any?>): String {
        val builder = Uri.parse(url).buildUpon()
        // A null value is appended as an empty parameter, so {a=null} adds ?a=.
        params.forEach { (key, value) -> builder.appendQueryParameter(key, value?.toString() ?: "") }
        return builder.build().toString()
    }

    /**
     * Hands a URL of another scheme than http(s) (tel:, weixin://, …) to the app that takes it;
     * true when one did.
     */
    fun handleUrl(context: Context, url: String): Boolean {
        if (url.startsWith("http://") || url.startsWith("https://")) return false
        // The new-task flag lets a context that is not an activity start the intent.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // startActivity throws when no app takes the intent, and runCatching turns that into
        // false.
        return runCatching { context.startActivity(intent) }.isSuccess
    }
}

typealias MapUtils = UrlHelper
