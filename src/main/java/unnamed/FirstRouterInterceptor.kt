/*
 * Answers true only for a blank route or the bare scheme, written with or without "://"; every
 * other route gets false.
 */
package unnamed

import android.content.Context

/**
 * The first look at each route: a blank route or the bare app scheme ("hmas", what a link that
 * names no page opens) asks only for the app, which is open already.
 */
class FirstRouterInterceptor : RouterInterceptor {
    override fun intercept(route: String, context: Context, params: Map<String, Any?>?): Boolean =
        route.isBlank() || route == "hmas" || route == "hmas://"
}
