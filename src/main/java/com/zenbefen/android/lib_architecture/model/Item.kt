package com.zenbefen.android.lib_architecture.model

/** A tab of the tab bar: the page it shows by sign, or an outlink. */
data class Item(
    val sign: String = "",
    val closeInAudit: Int = 0,
    val otherParamets: String? = null,
    val pageTransition: String? = null,
    val outlink: String? = null,
)
