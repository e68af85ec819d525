/*
 * Describes one item to render: its type, class, name, position, image radius and an untyped
 * source value.
 */
package com.zenbefen.android.lib_hogeview.model

data class RenderBeanItem(
    val `class`: String,
    val imageRadius: Int,
    val name: String,
    val position: Position,
    val src: Any,
    val type: String
)
