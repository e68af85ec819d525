/*
 * Models the tab bar: base styling with defaults (height 49, bump 0) and a mutable item list that
 * code holding the model may change in place.
 */
package com.zenbefen.android.lib_architecture.model

data class Tabbar(
    val base: TabbarBase = TabbarBase(),
    val items: MutableList<Item> = ArrayList(),
)

data class TabbarBase(
    val style: String? = null,
    val height: Int = 49,
    val bumpHeight: Int = 0,
    val startSign: String? = null,
    val background: TabbarBackground = TabbarBackground(),
)

/** The bar's background: the name of a drawable of the app. */
data class TabbarBackground(val androidImage: String = "")
