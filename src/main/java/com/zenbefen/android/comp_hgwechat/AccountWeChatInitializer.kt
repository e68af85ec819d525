/*
 * Registers the WeChat account object with the activity-result dispatcher during
 * pre-initialization, and supplies a fixed tag for logging.
 */
package com.zenbefen.android.comp_hgwechat

import android.content.Context

import com.zenbefen.android.lib_base.base.BaseInitializer

import unnamed.ActivityResultDispatcher

class AccountWeChatInitializer : BaseInitializer() {
    private val TAG = "AccountWeChatInitializer"
    override fun logTag() = TAG

    override fun preInitialize(context: Context) {
        ActivityResultDispatcher.register(AccountWeChat)
    }
}
