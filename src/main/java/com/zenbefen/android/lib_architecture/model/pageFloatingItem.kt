/*
 * Nests a floating button's config: active names the page it shows on, and action lists the
 * outlinks of its menu. The defaults mean active and action are never null when built without
 * arguments.
 */
package com.zenbefen.android.lib_architecture.model

/** A floating button of the main config's pageFloatingView: where it shows and what it opens. */
data class pageFloatingItem(
    val active: pageFloatingItemActive = pageFloatingItemActive(),
    val action: pageFloatingItemAction = pageFloatingItemAction(),
)

data class pageFloatingItemActive(
    val activePage: String? = null,
)

/** The menu of the floating button. */
data class pageFloatingItemAction(
    val items: List<pageFloatingItemItem> = emptyList(),
)

data class pageFloatingItemItem(
    val outlink: String? = null,
)
