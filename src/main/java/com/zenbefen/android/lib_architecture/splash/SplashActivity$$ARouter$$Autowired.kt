/*
 * Copies the launching intent's "urlScheme" extra into SplashActivity.urlScheme when
 * SplashActivity calls ARouter.inject. The field keeps its current value when there are no extras
 * or the key is absent.
 */
package com.zenbefen.android.lib_architecture.splash

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `SplashActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as SplashActivity
        substitute.urlScheme = if (substitute.intent.extras == null) substitute.urlScheme else substitute.intent.extras!!.getString(
                "urlScheme", substitute.urlScheme)
    }
}
