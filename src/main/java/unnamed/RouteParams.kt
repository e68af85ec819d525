/*
 * Builds Flutter route URLs by appending encoded query parameters, and parses parameters back from
 * a query string or a JSON string.
 */
package unnamed

import android.net.Uri
import org.json.JSONObject

/** The routes of Flutter pages: "pageName?hmas_page_sign=sign[&hmas_page_custom_parameter=params]". */
object RouteParams {
    fun buildUrl(pageName: String, sign: String): String =
        Uri.parse(pageName).buildUpon().appendQueryParameter("hmas_page_sign", sign).build().toString()

    fun buildUrlWithParam(pageName: String, sign: String, param: String?): String =
        Uri.parse(buildUrl(pageName, sign)).buildUpon().appendQueryParameter("hmas_page_custom_parameter", param).build().toString()

    /** The params of a route's query, or of a JSON object. */
    fun parse(params: String): HashMap<String, Any> {
        val result = HashMap<String, Any>()
        // A leading brace means JSON, whose values keep their JSON types (numbers, nested
        // objects); malformed JSON throws JSONException.
        if (params.trim().startsWith("{")) {
            val json = JSONObject(params)
            json.keys().forEach { result[it] = json.get(it) }
        } else {
            // A bare query such as "a=1&b=2" gets a leading "?" so that Uri reads it as a query;
            // for a repeated key, only its first value is kept.
            val uri = Uri.parse(if (params.contains('?')) params else "?$params")
            uri.queryParameterNames.forEach { result[it] = uri.getQueryParameter(it) ?: "" }
        }
        return result
    }
}
