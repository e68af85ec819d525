package com.zenbefen.android.lib_architecture.model

/** The version API's answer. */
data class VersionUpdateBean(
    val error_code: Int = 0,
    val result: VersionResult? = null,
)
