package com.zenbefen.android.lib_architecture.model

/** The downloaded theme: its type ("GRAY") and where and when (seconds) it applies. */
data class ThemeConfigModel(
    val type: String? = null,
    val validRange: ValidRange? = null,
    val startTime: Long = 0,
    val endTime: Long = 0,
    val animation: ThemeAnimation = ThemeAnimation(),
)

/** The theme's animations: the PAG file (in the theme's image folder) played over the home page. */
data class ThemeAnimation(val mainPage: String? = null)

/** 1 where the gray theme applies. */
data class ValidRange(
    val global: Int = 0,
    val splash: Int = 0,
    val detailPage: Int = 0,
    val mainTab: Int = 0,
)
