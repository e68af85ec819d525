/*
 * Reads the "thirdpartySDK" section of the "main" config once the tab bar reports loaded. For each
 * known key it builds a parameter JSONObject, creates a StatisticsAccess implementation by
 * reflection, initializes it and registers it. Registered accesses then receive every statistics
 * string passed to onStatistics, in registration order. The hmas_shw_analytics access also gets
 * user info on a background task right after setup and again on each dynamic-config emission. Each
 * SDK is set up inside its own try block, so one failing does not stop the others.
 */
package unnamed

import android.content.Context
import android.text.TextUtils
import com.zenbefen.android.lib_architecture.model.ThirdSdkConfig
import org.json.JSONObject

class ThirdSdkInitializer(context: Context) : StatisticsListener {

    private val TAG = "sobey"

    private val statisticsAccesses = mutableListOf<StatisticsAccess>()

    init {
        ConfigCenter.getTabbarLoaded().subscribe { ready ->
            if (ready == true) {
                initThirdSdks(context, ready)
            }
        }
    }

    override fun onStatistics(context: Context, statisticsData: String) {
        // With no registered access this does nothing, and context is not passed on.
        statisticsAccesses.forEach { access ->
            access.track(statisticsData)
        }
    }

    private fun initThirdSdks(context: Context, ready: Boolean?) {
        // A missing "main" entry throws at !!, and a non-string value or malformed JSON throws
        // too; none of these is caught here.
        val main = ConfigCenter.getConfigs()["main"]!! as String
        val jsonObject = JSONObject(main)
        if (jsonObject.has("thirdpartySDK")) {
            val thirdpartySDK = jsonObject.getJSONObject("thirdpartySDK")
            // Keys are checked in this fixed order, which sets the order in which accesses are
            // registered and tracked.
            if (thirdpartySDK.has("hmas_sobey")) {
                initSobey(context, thirdpartySDK)
            }
            if (thirdpartySDK.has("hmas_tmuyun")) {
                initTmuyun(context, thirdpartySDK)
            }
            if (thirdpartySDK.has("hmas_shw_analytics")) {
                initShwAnalytics(context, thirdpartySDK)
            }
        }
    }

    private fun initSobey(context: Context, jsonObject: JSONObject) {
        if (jsonObject.has("hmas_sobey")) {
            // Any exception from parsing, class lookup, construction or initialize is logged, and
            // this SDK is skipped.
            try {
                val sobey = jsonObject.getJSONObject("hmas_sobey")
                val entity = JsonUtils.fromJson(sobey.toString(), ThirdSdkConfig::class.java)
                Logger.log(TAG, entity.toString())

                val map = JSONObject()
                // A missing area id is sent as an empty string rather than left out.
                map.put("areaId", entity.sobeyAreaId ?: "")
                map.put("appVersion", SystemUtil.versionName)
                map.put("netType", NetworkUtils.getNetType(context))
                map.put("channelName", "0")
                map.put("isDebugMode", "0")

                // Without an app id no access is created, so the map built above goes unused.
                if (entity.sobeyAppId != null) {

                    val cls = Class.forName("com.zenbefen.android.comp_sobey.SobeyStatisticsUtils")
                    // Needs a no-arg constructor; a missing class or one that is not a
                    // StatisticsAccess throws into the catch below.
                    val access = cls.getDeclaredConstructor().newInstance() as StatisticsAccess
                    access.initialize(context,map)
                    // The access is registered only after initialize returns, so a throwing
                    // initialize leaves the list unchanged.
                    statisticsAccesses.add(access)

                    Logger.log(TAG, "统计初始化完成")
                }
            } catch (e: Exception) {
                Logger.errorLog(TAG, e.toString())
            }
        }
    }

    private fun initTmuyun(context: Context, jsonObject: JSONObject) {
        if (jsonObject.has("hmas_tmuyun")) {
            try {
                val item = jsonObject.getJSONObject("hmas_tmuyun")
                val entity = JsonUtils.fromJson(item.toString(), ThirdSdkConfig::class.java)
                // the config holds the app secret, so its content is not logged
                Logger.log(TAG, "------------>hmas_tmuyun")
                val cls = Class.forName("com.zenbefen.android.comp_tmuyun.TmuyunStatisticsUtils")
                val access = cls.getDeclaredConstructor().newInstance() as StatisticsAccess

                val map = JSONObject()
                map.put("isDebugMode", "0")
                // With org.json, putting a null value removes the key, so a missing appId or
                // appSecret is simply absent from the map.
                map.put("appId", entity.appId)
                map.put("appSecret", entity.appSecret)
                access.initialize(context, map)
                statisticsAccesses.add(access)

                Logger.log(TAG, "天目云统计初始化完成")
            } catch (e: Exception) {
                Logger.errorLog(TAG, e.toString())
            }
        }
    }

    private fun initShwAnalytics(context: Context, jsonObject: JSONObject) {
        if (jsonObject.has("hmas_shw_analytics")) {
            try {
                val item = jsonObject.getJSONObject("hmas_shw_analytics")
                val entity = JsonUtils.fromJson(item.toString(), ThirdSdkConfig::class.java)
                Logger.log(TAG, "------------>$item")
                val cls =
                    Class.forName("com.zenbefen.android.comp_shw_analytics.ShwAnalyticsStatisticsUtils")
                // 事先找到具体实现类  反射创建
                val access = cls.getDeclaredConstructor().newInstance() as StatisticsAccess

                val map = JSONObject()
                map.put("isDebugMode", "0")
                map.put("appKey", entity.appKey)
                map.put("siteId", entity.siteId)
                access.initialize(context, map)
                statisticsAccesses.add(access)

                Logger.log(TAG, "ShwAnalytics统计SDK初始化完成")

                // User info is sent once now and again on each dynamic-config emission, whatever
                // value that emission carries.
                startUserInfoUpdate(context, access)
                ConfigCenter.getDynamicConfigReady().subscribe { ready ->
                    onAnalyticsReady(context, access, ready)
                }
            } catch (e: Exception) {
                Logger.errorLog(TAG, e.toString())
            }
        }
    }

    private fun startUserInfoUpdate(context: Context, access: StatisticsAccess) {
        // The new thread only hands the work to TaskExecutor, which runs the update.
        Thread { updateUserInfo(access, context) }.start()
    }

    private fun onAnalyticsReady(context: Context, access: StatisticsAccess, ready: Boolean?) {
        startUserInfoUpdate(context, access)
    }

    private fun updateUserInfo(access: StatisticsAccess, context: Context) {
        TaskExecutor.execute {
            val userJson = CommonMethods.getUserInfoJson()
            // Null or empty user JSON yields an object holding only last_login_ip.
            if (TextUtils.isEmpty(userJson)) {
                access.setUserInfo(JSONObject())
                access.userInfo.put("last_login_ip", NetworkUtils.getIpAddress(context))
            } else {
                access.setUserInfo(JSONObject(userJson))
                if (access.userInfo != null) {
                    if (access.userInfo.has("last_login_ip")) {
                        if (access.userInfo.optString("last_login_ip").isNullOrEmpty()) {
                            access.userInfo.put("last_login_ip", NetworkUtils.getIpAddress(context))
                        }
                    } else {
                        access.userInfo.put("last_login_ip", NetworkUtils.getIpAddress(context))
                    }
                }
            }
            Logger.debugLog("Kai----updateStatisticsUserInfo---------->${access.userInfo}")
        }
    }
}
