/*
 * Defers Bugly crash-report set-up by handing BuglyInitializerAfterPrivacy to
 * Analytics.addInitializer rather than starting it during pre-initialisation.
 */
package com.zenbefen.android.comp_geyan

import android.content.Context

import com.zenbefen.android.lib_base.base.BaseInitializer

import unnamed.Analytics

class BuglyInitializer : BaseInitializer() {
    override fun preInitialize(context: Context) {
        super.preInitialize(context)
        // 先延时隐私协议后的初始化
        Analytics.addInitializer(BuglyInitializerAfterPrivacy())
    }
}
