/*
 * Two ways to name an endpoint: ApiInfo as host, path and method parts, and ApiBean as one URL.
 */
package com.zenbefen.android.lib_architecture.model

/** An API entry of the main config. */
data class Api(
    val api: ApiInfo? = null,
)

data class ApiInfo(
    val host: String? = null,
    val path: String? = null,
    val method: String? = null,
)

/** An API of the data-binding config, by its whole URL. */
data class ApiBean(
    val url: String = "",
    val method: String? = null,
)
