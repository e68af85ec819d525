/*
 * Keeps is_over private and exposes it through functions named like the JSON keys. The values are
 * strings, so compare them with "1".
 */
package com.zenbefen.android.lib_architecture.model

/** How a launch ad shows: "1" in is_over lets it be skipped, time is its countdown in seconds. */
data class Param(
    private val is_over: String? = null,
    private val is_over_all: String? = null,
    val time: String? = null,
) {
    fun is_over() = is_over

    fun is_over_all() = is_over_all
}
