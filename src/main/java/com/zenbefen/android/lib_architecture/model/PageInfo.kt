package com.zenbefen.android.lib_architecture.model

import unnamed.TransitionConfig

/** A page of the home screen, built from a tab item and the config of its sign. */
data class PageInfo(
    val pageName: String,
    val sign: String,
    val pageParam: String = "",
    var pageTransition: TransitionConfig = TransitionConfig.none,
    val outlink: String? = null,
)
