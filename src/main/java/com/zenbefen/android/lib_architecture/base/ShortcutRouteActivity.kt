/*
 * Hands a shortcut's link to Router and finishes in onCreate, setting no content.
 */
package com.zenbefen.android.lib_architecture.base

import android.app.Activity
import android.os.Bundle
import unnamed.Router

/** The target of a pinned shortcut: opens its "outlink" and closes. */
class ShortcutRouteActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without an outlink it opens nothing, but it still finishes.
        intent.getStringExtra("outlink")?.let { Router.open(it, this) }
        finish()
    }
}
