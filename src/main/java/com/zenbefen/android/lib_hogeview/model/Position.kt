/*
 * Holds the four position values of an item, each kept as a string.
 */
package com.zenbefen.android.lib_hogeview.model

data class Position(
    val height: String,
    val left: String,
    val top: String,
    val width: String
)
