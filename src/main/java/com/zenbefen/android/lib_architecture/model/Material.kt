package com.zenbefen.android.lib_architecture.model

/** The media of a launch ad. */
data class Material(
    val url: String? = null,
    val type: String? = null,
)
