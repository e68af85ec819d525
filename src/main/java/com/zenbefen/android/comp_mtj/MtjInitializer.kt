/*
 * Declares a dependency on ConfigCenterInitializer. At pre-initialization it registers
 * MtjInitializerAfterPrivacy with Analytics, so the statistics SDK calls live in that class, not
 * here.
 */
package com.zenbefen.android.comp_mtj

import android.content.Context
import androidx.startup.Initializer
import com.zenbefen.android.lib_architecture.startup.ConfigCenterInitializer
import com.zenbefen.android.lib_base.base.BaseInitializer
import unnamed.Analytics
import unnamed.CollectionUtils

class MtjInitializer : BaseInitializer() {
    override fun dependencies(): List<Class<out Initializer<*>>> {
        return CollectionUtils.listOf(
            arrayOf<Class<out Initializer<*>?>>(
                ConfigCenterInitializer::class.java,
            )
        )
    }

    override fun preInitialize(context: Context) {
        super.preInitialize(context)
        //仅初始化隐私协议后的第三方服务
        Analytics.instance.register(MtjInitializerAfterPrivacy())
    }
}
