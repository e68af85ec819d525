/*
 * Starts Baidu statistics (StatService) once ConfigCenter reports the tab bar as loaded. It reads
 * the "main" config JSON and takes thirdpartySDK.HGBaiduMTJ, which Gson maps to ThirdSdkConfig.
 * When appKey is present, it sets authorization, key and channel before calling start.
 */
package com.zenbefen.android.comp_mtj

import android.content.Context
import com.baidu.mobstat.StatService
import com.zenbefen.android.lib_architecture.model.ThirdSdkConfig
import com.zenbefen.android.lib_base.base.BaseInitializer
import org.json.JSONObject
import unnamed.ConfigCenter
import unnamed.GsonUtil
import unnamed.Logger

class MtjInitializerAfterPrivacy : BaseInitializer() {
    override fun initializeInternal(context: Context) {
        super.initializeInternal(context)
        ConfigCenter.instance.tabbarLoaded.observe { loaded: Boolean? ->
            if(loaded == true){
                val configCenter = ConfigCenter.instance

                // The "main" config must exist by now; the !! throws otherwise.
                val config = configCenter.getConfigs()["main"]!!
                val configJson = JSONObject(config)
                if (configJson.has("thirdpartySDK")) {
                    val thirdpartySDK = configJson.getJSONObject("thirdpartySDK")
                    if (thirdpartySDK.has("HGBaiduMTJ")) {
                        val config = thirdpartySDK.getJSONObject("HGBaiduMTJ")
                        val configStr = config.toString()
                        val thirdSdkConfig = GsonUtil.instance.fromJson(configStr,
                            ThirdSdkConfig::class.java)
                        val appKey = thirdSdkConfig.appKey
                        if (appKey != null) {
                            // Authorized only while the config version is unchanged; a changed
                            // version passes false.
                            StatService.setAuthorizedState(context,!configCenter.isConfigVersionChanged())
                            StatService.setAppKey(appKey)
                            StatService.setAppChannel(context, "", false)
                            StatService.start(context)
                            Logger.instance.log("百度统计初始化完成")
                        }
                    }
                }
            }

        }

    }
}
