/*
 * An Activity that sets no layout and keeps no state; onCreate runs the base setup and then
 * finishes, so the activity closes immediately after launch.
 */
package com.zenbefen.android.lib_hogeview.support

import android.app.Activity
import android.os.Bundle

/**
 * Finishes itself right after creation.
 */
class FixActivityLifecycle : Activity() {
    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finish()
    }
}
