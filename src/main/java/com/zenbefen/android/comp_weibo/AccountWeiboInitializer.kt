/*
 * An initializer whose preInitialize step logs a message and registers WeiboSdkRequest with
 * ActivityResultDispatcher; logTag returns the fixed TAG string.
 */
package com.zenbefen.android.comp_weibo

import android.content.Context
import com.zenbefen.android.lib_base.base.BaseInitializer
import unnamed.ActivityResultDispatcher
import unnamed.LogUtil
import unnamed.WeiboSdkRequest

// AccountWeiboInitializer 在 `preInitialize` 阶段向 `ActivityResultDispatcher` 注册微博 SDK 的结果处理。
class AccountWeiboInitializer : BaseInitializer() {
    private val TAG: String = "AccountWeiboInitializer"

    override fun preInitialize(context: Context) {
        LogUtil.log("注册微博 sdk")
        ActivityResultDispatcher.register(WeiboSdkRequest)
    }

    override fun logTag(): String? {
        return TAG
    }
}
