/*
 * Configures Bugly crash reporting in two stages. First a UserStrategy is filled straight away
 * from the device and the main config. Bugly is then started only after the tab bar config has
 * loaded and has supplied an app id. The observer captures the strategy object, so the values set
 * first reach initCrashReport later.
 */
package com.zenbefen.android.comp_geyan

import android.content.Context

import com.zenbefen.android.lib_architecture.model.ThirdSdkConfig
import com.zenbefen.android.lib_base.base.BaseApplication
import com.zenbefen.android.lib_base.base.BaseInitializer
import com.tencent.bugly.crashreport.CrashReport

import org.json.JSONObject

import unnamed.ActivityUtils
import unnamed.ConfigCenter
import unnamed.JsonTransformer
import unnamed.Logger

class BuglyInitializerAfterPrivacy : BaseInitializer() {
    override fun initializeInternal(context: Context) {
        super.initializeInternal(context)

        val strategy = CrashReport.UserStrategy(BaseApplication.getInstance())

        strategy.setDeviceID(ActivityUtils.getDeviceId(BaseApplication.getInstance()))

        val mainJsonModel = ConfigCenter.getMainJsonModel()
        // Model, version and package name are set only when the main config and its basicInfo both
        // exist; otherwise the device id is the only value set.
        if (mainJsonModel != null) {
            val basicInfo = mainJsonModel.basicInfo
            if (basicInfo != null) {
                strategy.setDeviceModel(ActivityUtils.getDeviceModel())
                // e.g. appVersion "3.2.0" with buildNumber "45" gives "3.2.0_45".
                strategy.setAppVersion(basicInfo.appVersion + "_" + basicInfo.buildNumber)
                strategy.setAppPackageName(BaseApplication.getInstance().packageName)
            }
        }

        // A null or false value from the observer is ignored. Work starts only on true, when the
        // "main" entry of the configs is read as a JSON string.
        ConfigCenter.getTabbarLoaded().observe { b: Boolean? ->
                if (b != null && b) {
                    val mainJson = ConfigCenter.getConfigs()["main"]!! as String
                    val mainRoot = JSONObject(mainJson)

                    // If the thirdpartySDK or HGBugly key is missing, or buglyAppId is null, Bugly
                    // is left uninitialised and nothing is logged.
                    if (mainRoot.has("thirdpartySDK")) {
                        val thirdPartySdk =
                            mainRoot.getJSONObject("thirdpartySDK")
                        if (thirdPartySdk.has("HGBugly")) {
                            val hgBugly =
                                thirdPartySdk.getJSONObject("HGBugly")
                            val hgBuglyString = hgBugly.toString()
                            val thirdPartyModel = JsonTransformer.fromJson(
                                hgBuglyString,
                                ThirdSdkConfig::class.java
                            )
                            val appId = thirdPartyModel.buglyAppId
                            if (appId != null) {
                                // 初始化Bugly服务, strategy表示之前配置的自定义策略实例.若没有初始化过策略, 则传入null.
                                CrashReport.initCrashReport(
                                    BaseApplication.getInstance(),
                                    appId,
                                    false,
                                    strategy
                                )
                                Logger.debug("Bugly init end ---")
                            }
                        }
                    }
                }
            }
    }
}
