/*
 * Starts the push SDK during pre-initialisation, logging before and after PushSdk.initialize so
 * the log shows whether the call returned.
 */
package com.zenbefen.android.comp_getuipush

import android.content.Context

import com.zenbefen.android.lib_base.base.BaseInitializer

import unnamed.Logger
import unnamed.PushSdk

class GetuiInitializerAfterPrivacy : BaseInitializer() {
    override fun preInitialize(context: Context) {
        super.preInitialize(context)
        Logger.debug("个推初始化 --- start ---")
        PushSdk.initialize(context)
        Logger.debug("个推初始化 --- end ---")
    }
}
