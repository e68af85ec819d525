/*
 * Sets up the HooSDK mini-program framework once ConfigCenterInitializer has run. preInitialize
 * registers the router module and service provider. initializeInternal binds HooService from
 * processes that fail the package-name process check. It then reads the "main" config and, when
 * thirdpartySDK.HooSDK is present, registers the video component and base module and initializes
 * HooSDK. The AIDL interface reaches MethodChannelRegistry and HooAppFunctionUtil through
 * HooServiceConnection.
 */
package com.zenbefen.android.comp_hooapp

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.startup.Initializer
import com.zenbefen.android.lib_architecture.startup.ConfigCenterInitializer
import com.zenbefen.android.lib_base.base.BaseApplication
import com.zenbefen.android.lib_base.base.BaseInitializer
import com.zenbefen.hoosdk.framework.HooSDK
import org.json.JSONObject
import unnamed.ConfigCenter
import unnamed.HooAppFunctionUtil
import unnamed.Logger
import unnamed.MethodChannelRegistry
import unnamed.RouterModule
import unnamed.ServiceRegistry
import unnamed.Analytics
import unnamed.Router
import unnamed.CollectionUtils
import unnamed.SystemUtil

class HooAppInitializer : BaseInitializer() {
    override fun needUserPrivacy(): Boolean {
        return true
    }

    override fun onlyInitializeInMainProcess(): Boolean {
        return false
    }

    override fun preInitialize(context: Context) {
        super.preInitialize(context)
        Analytics.instance.register(HooAppInitializer())
        //注册全局路由Module
        Router.instance.registerModule(RouterModule())

        //注册服务提供者到 ServiceRegistry 中
        ServiceRegistry.instance.register(
            HooAppFunctionUtil.instance
        )
    }

    override fun initializeInternal(context: Context) {
        super.initializeInternal(context)
        // True when SystemUtil.isCurrentProcess matches the package name, which is the default
        // name of the app's main process; only processes where it is false bind to HooService.
        var innerService = SystemUtil.isCurrentProcess(context.packageName)

        if (!innerService) {
            //连接HooService
            connectToHooService(context)
        }
        Logger.instance.info(
            logTag(), "小程序初始化,当前进程为: " + SystemUtil.getCurrentProcessName(context)
        )

        // The config is a JSON string shaped like
        // {"thirdpartySDK":{"HooSDK":{"hoo_key":…,"hoo_secret":…}}}. A missing "main" entry skips
        // all SDK setup, and malformed JSON makes the JSONObject constructor throw.
        val config = ConfigCenter.instance.configs["main"] as String?
        if (config != null) {
            val configJson = JSONObject(config)
            if (configJson.has("thirdpartySDK")) {
                val thirdpartySDK = configJson.getJSONObject("thirdpartySDK")
                if (thirdpartySDK.has("HooSDK")) {
                    val config = thirdpartySDK.getJSONObject("HooSDK")
                    // 这里是注册 "视频播放器"
                    HooSDK.getInstance().registerComponent(
                        "videoPlayer",
                        HooVideoPlayer::class.java
                    )
                    HooSDK.getInstance().mBaseModule = HmasModuleImpl::class.java
                    // getString throws JSONException if either field is missing, after the
                    // component and base module are already registered; initialize runs only when
                    // both values are non-empty.
                    val key = config.getString("hoo_key")
                    val secret = config.getString("hoo_secret")
                    if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(secret)){
                        HooSDK.getInstance().initialize(BaseApplication.getInstance(), key, secret)
                    }
                }
            }
        }
    }



    //连接HooService
    private fun connectToHooService(context: Context) {
        // Both readiness flags are cleared before the bind is requested, so state from an earlier
        // connection is not carried over.
        MethodChannelRegistry.instance.isReady = false
        HooAppFunctionUtil.instance.ready = false
        val serviceIntent = Intent()
        // The action is resolved within this app's own package only, and BIND_AUTO_CREATE starts
        // the service if it is not running.
        serviceIntent.setPackage(context.packageName)
        serviceIntent.action = "com.android.example.action.HooService"
        context.bindService(
            serviceIntent, HooServiceConnection(), Context.BIND_AUTO_CREATE
        )
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return CollectionUtils.listOf(
            arrayOf<Class<out Initializer<*>?>>(
                ConfigCenterInitializer::class.java,
            )
        )
    }

    override fun logTag(): String {
        return "HooAppInitializer"
    }
}
