/*
 * Hooks the QQ share holder into activity-result dispatch during pre-initialization, after the
 * base class's pre-initialization runs and a log line is written.
 */
package com.zenbefen.android.comp_hgqqshare

import android.content.Context

import com.zenbefen.android.lib_base.base.BaseInitializer

import unnamed.ActivityResultDispatcher
import unnamed.Logger
import unnamed.QqShareHolder

class AccountQQInitializer : BaseInitializer() {

    private val TAG = "AccountQQInitializer"

    override fun preInitialize(context: Context) {
        super.preInitialize(context)
        Logger.info("注册QQ sdk")
        ActivityResultDispatcher.register(QqShareHolder)
    }

    override fun logTag()= TAG
}
