package com.zenbefen.android.lib_architecture.model

/** An image of a page's native views: its address in parts. */
data class ImageRenderModel(
    val host: String? = null,
    val dir: String? = null,
    val filepath: String? = null,
    val filename: String? = null,
    val outlink: String? = null,
)
