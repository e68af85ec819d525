/*
 * Defers push SDK start-up: pre-initialisation only hands a GetuiInitializerAfterPrivacy to
 * Analytics.addInitializer instead of starting the SDK.
 */
package com.zenbefen.android.comp_getuipush

import android.content.Context

import com.zenbefen.android.lib_base.base.BaseInitializer

import unnamed.Analytics

class GetuiInitializer : BaseInitializer() {
    override fun preInitialize(context: Context) {
        super.preInitialize(context)
        Analytics.addInitializer(GetuiInitializerAfterPrivacy())
    }
}
