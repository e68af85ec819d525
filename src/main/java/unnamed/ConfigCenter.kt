/*
 * Holds the app's process-wide configuration: it finds where local config, theme and template
 * resources live, loads them, and publishes the parsed results through fields and sticky events.
 * init() must run first. It registers a header provider, wipes cached state when the app version
 * changed, and then reads the stored paths. loadConfigPath hands off to onConfigsLoaded, which
 * fills configs and runs analyseMainConfig; that sets mainJson, registers third-party SDK
 * parameters, builds pages and posts tabbarLoaded. Most network methods (checkConfigUpdate,
 * requestLaunchAd, requestHomeAd, updateDynamicConfig, the dynamic-config fetch) read their
 * endpoint from mainJson.api, so they do nothing until the main config has been parsed. Downloads
 * are unpacked into folders under filesDir, and their paths and versions are persisted through
 * DownloadManager so the next start reads the new files.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zenbefen.android.lib_architecture.model.AdvertisementBean
import com.zenbefen.android.lib_architecture.model.Api
import com.zenbefen.android.lib_architecture.model.AppCheckConfigModel
import com.zenbefen.android.lib_architecture.model.Configs
import com.zenbefen.android.lib_architecture.model.DynamicConfigModel
import com.zenbefen.android.lib_architecture.model.Item
import com.zenbefen.android.lib_architecture.model.Launch
import com.zenbefen.android.lib_architecture.model.MainJsonModel
import com.zenbefen.android.lib_architecture.model.News
import com.zenbefen.android.lib_architecture.model.PageInfo
import com.zenbefen.android.lib_architecture.model.ThemeConfigModel
import com.zenbefen.android.lib_architecture.model.ThirdSdkConfig
import com.zenbefen.android.lib_architecture.model.ValidRange
import com.zenbefen.android.lib_base.base.BaseApplication
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * A Kotlin object, so every caller shares this one instance. The shown fields hold no Context; the
 * app context is always reached through BaseApplication.instance.
 */
@SuppressLint("StaticFieldLeak")
object ConfigCenter {

    /**
     * Must be set by loadAlternateIcon's onNext before changeAppIcon or checkAlternateIcon reads
     * it; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var currentComponentName: String

    /**
     * This and the next three folder fields are filled lazily by their getters and then reused, so
     * the directory check runs once per process.
     */
    private var fontDir: String? = null

    private var globalDir: String? = null

    private var themeFolder: String? = null

    private var remoteConfigsDir: String? = null

    var newsPath: String? = null

    var currentConfigPath: String? = null

    var currentThemePath: String? = null

    /**
     * Written only by analyseMainConfig; it stays null until a configs map with a "main" entry has
     * been parsed, and all endpoint lookups depend on it.
     */
    var mainJson: MainJsonModel? = null
        private set

    var newsDetailUrl: String? = null

    /**
     * Set by applyThemeConfig only when the theme's time window holds; it is never reset to null
     * here, even when the stored theme path is cleared.
     */
    var themeConfig: ThemeConfigModel? = null

    var validRange: ValidRange? = null

    var dynamicConfig: DynamicConfigModel? = null

    /**
     * Volatile so a second thread sees the flag once init has set it.
     */
    @Volatile
    private var initialized = false

    /**
     * Sticky events keep their last value, so an observer that subscribes late still receives it.
     */
    private val configLoaded = StickyEvent(false)

    val tabbarLoaded = StickyEvent(false)

    private val splashAdData = StickyEvent<AdvertisementBean>(null)

    val homeAdData = StickyEvent<AdvertisementBean>(null)

    var configSign: String? = null

    /**
     * Kept without the leading "v" under which it is stored; buildRequestHeaders falls back to the
     * main config's template version while this is blank.
     */
    var newsVersion = ""

    val dynamicConfigReady = StickyEvent<Boolean>()

    /**
     * Raw JSON strings keyed by name: "main", each tab item's sign, and "hmas_theme". Insertion
     * order is kept, and onConfigsLoaded replaces the whole map.
     */
    val configs: MutableMap<String, String> = LinkedHashMap()

    /**
     * Rebuilt from the tab bar on every analyseMainConfig run, in tab order, with items that are
     * hidden during audit left out.
     */
    val pages: MutableList<PageInfo> = ArrayList()

    /** The forms in which the other parts read ConfigCenter. */
    val instance: ConfigCenter get() = this
    val mainJsonModel: MainJsonModel? get() = mainJson
    /**
     * Computed on every read and never cached, so each access also makes sure the advert folder
     * exists.
     */
    val advertDir: String @JvmName("advertDirOf") get() = getAdvertDir()
    @JvmName("mainJsonOf") fun getMainJson() = mainJson
    @JvmName("mainJsonModelOf") fun getMainJsonModel() = mainJson
    @JvmName("configsOf") fun getConfigs() = configs
    @JvmName("pagesOf") fun getPages() = pages
    @JvmName("tabbarLoadedOf") fun getTabbarLoaded() = tabbarLoaded
    @JvmName("dynamicConfigReadyOf") fun getDynamicConfigReady() = dynamicConfigReady
    @JvmName("themeConfigOf") fun getThemeConfig() = themeConfig
    @JvmName("homeAdDataOf") fun getHomeAdData() = homeAdData
    @JvmName("newsDetailUrlOf") fun getNewsDetailUrl() = newsDetailUrl
    @JvmName("newsPathOf") fun getNewsPath() = newsPath
    @JvmName("currentConfigPathOf") fun getCurrentConfigPath() = currentConfigPath
    @JvmName("currentThemePathOf") fun getCurrentThemePath() = currentThemePath
    /**
     * The same folder as getGlobalDir, so image files and the global cache deleted after a version
     * change share one location.
     */
    val imageDir: String @JvmName("imageDirOf") get() = getGlobalDir()
    fun getAdvertisement() = homeAdData
    @JvmName("dynamicConfigOf") fun getDynamicConfig() = dynamicConfig

    /** Where the gray theme applies. */
    fun getGrayConfig() = validRange

    /** Whether a user is logged in, as the Flutter pages tell it. */
    private val loginState = StickyEvent<Boolean>()

    /**
     * Returns the sticky event itself, so callers both post to it and observe it.
     */
    fun loginStateData() = loginState

    /** After the image files were cleared off the main thread: Glide's memory cache goes too, here. */
    fun onImageCacheCleared() = Glide.get(BaseApplication.instance).clearMemory()

    /**==================启动部分==========================================================**/

    fun getGlobalDir(): String {
        // A cached path is returned at once; only the first call builds filesDir/global and
        // creates it when it is missing.
        if (!TextUtils.isEmpty(globalDir)) return globalDir!!
        val path = BaseApplication.instance.filesDir.absolutePath + File.separator + "global"
        val file = File(path)
        if (!file.exists()) {
            file.mkdirs()
        }
        globalDir = path
        return path
    }

    fun getFontDir(): String {
        if (!TextUtils.isEmpty(fontDir)) return fontDir!!
        val path = BaseApplication.instance.filesDir.absolutePath + File.separator + "font"
        val file = File(path)
        if (!file.exists()) {
            file.mkdirs()
        }
        fontDir = path
        return path
    }

    /**
     * Each remote config download is unpacked into its own subfolder here, named by the
     * millisecond of the download.
     */
    fun getRemoteConfigsDir(): String {
        if (!TextUtils.isEmpty(remoteConfigsDir)) return remoteConfigsDir!!
        val path = BaseApplication.instance.filesDir.absolutePath + File.separator + "RemoteConfigs"
        val file = File(path)
        if (!file.exists()) {
            file.mkdirs()
        }
        remoteConfigsDir = path
        return path
    }

    private fun getThemeFolder(): String {
        if (!TextUtils.isEmpty(themeFolder)) return themeFolder!!
        val path = BaseApplication.instance.filesDir.absolutePath + File.separator + "theme"
        val file = File(path)
        if (!file.exists()) {
            file.mkdirs()
        }
        themeFolder = path
        return path
    }

    /**
     * Repeated calls only log and return, so the header provider is registered once and the caches
     * are loaded once per process.
     */
    fun init() {
        LogUtil.debug("ConfigCenter", "initialized")
        if (initialized) {
            return
        }
        initialized = true
        // 第一步：注册公共请求头
        loadDefaultConfigs()
        // 第二步：加载本地缓存
        loadLocalCaches()
    }

    /**
     * Clearing runs before loading so that, after an upgrade, the blank paths it saves are what
     * the loaders read, and the configs come from assets again.
     */
    private fun loadLocalCaches() {
        // 清除本地缓存
        clearLocalConfigs()
        // 请求本地资源
        loadAllCaches()
    }

    /**
     * These four lookups are started in this order, but each one finishes in its own observer.
     * loadConfigPath leads to analyseMainConfig and loadThemePath to loadThemeConfig.
     */
    private fun loadAllCaches() {
        // 加载正文模板版本
        loadNewsVersion()
        // 加载配置文件
        loadConfigPath()
        // 加载主题文件
        loadThemePath()
        // 加载图标
        loadAlternateIcon()
    }

    /**
     * 清除本地配置以及缓存
     */
    private fun clearLocalConfigs() {
        LogUtil.debug("ConfigCenter", "clearLocalConfigs")
        // This is true on a fresh install (no cached version code) and after an upgrade; it is
        // false when the installed version code reads as empty.
        val changed = isConfigVersionChanged()
        // 检查版本变化
        if (changed) {
            LogUtil.debug("ConfigCenter", "清空本地配置")
            // 更新 config version code
            DownloadManager.save(DownloadRequest("version_config", value = ""))
            // 更新当前配置资源存放路径
            DownloadManager.save(DownloadRequest("current_config_path", value = ""))
            // 清空当前新闻版本
            newsVersion = ""
            // 更新新闻版本
            DownloadManager.save(DownloadRequest("version_news", value = ""))
            // 更新当前正文模板资源存放路径
            DownloadManager.save(DownloadRequest("current_news_path", value = ""))
            // 清除动态接口config
            DownloadManager.save(DownloadRequest("dynamic_config", value = ""))
            // 重置首次安装标志
            DownloadManager.save(DownloadRequest("application_first_installation", value = true))
            // 删除本地缓存
            Glide.get(BaseApplication.instance).clearMemory()
            // File deletion and Glide's disk cache clearing run on the io scheduler with no delay,
            // off the calling thread; the memory cache was cleared just before, on the calling
            // thread.
            val taskScheduler = DelayedTaskScheduler()
            taskScheduler.schedule({
                ActivityUtils.deleteFile(File(getGlobalDir()))
                Glide.get(BaseApplication.instance).clearDiskCache()
            }, 0L, scheduler = Schedulers.io())
        }
    }

    /**
     * An empty cached code counts as a change. For example, if the installed code reads "42" and
     * the cache holds "41" or nothing, the result is true; if the installed code reads empty, the
     * result is false.
     */
    fun isConfigVersionChanged(): Boolean {
        val code = ActivityUtils.getVersionCode(BaseApplication.instance)
        val cacheCode = getCacheString("version_code")
        val empty = code.isEmpty()
        if (empty) {
            return false
        }
        return cacheCode.isEmpty() || code != cacheCode
    }

    /**
     * Each permission type has its own cache key, made from its toString plus "_version_code", so
     * each prompt tracks the app version separately.
     */
    fun isVersionChanged(permissionAction: PermissionType): Boolean {
        val code = ActivityUtils.getVersionCode(BaseApplication.instance)
        val cacheCode = getCacheString("" + permissionAction.toString() + "_version_code")
        val empty = code.isEmpty()
        if (empty) {
            return false
        }
        return cacheCode.isEmpty() || code != cacheCode
    }

    /**
     * 检查配置更新
     */
    fun checkConfigUpdate() {
        LogUtil.debug("ConfigCenter", "开始检查配置更新---- start ------ ")
        // Each step of the lookup (api node, "init" field, typed endpoint) stops the check
        // silently when it is missing.
        mainJson?.api?.let { apiConfig ->
            GsonUtils.getField(apiConfig, "init")?.let { api ->
                val typedInit = GsonUtils.convert(api, Api::class.java)
                typedInit.api?.let { endpoint ->
                    val target = ActivityUtils.buildUrl(endpoint.host, endpoint.path)
                    LogUtil.debug("ConfigCenter", "请求接口")
                    NetworkClient.requestAs(
                        target, endpoint.method ?: "GET", emptyMap(),
                        AppCheckConfigModel::class.java,
                        { model ->
                            // 接口返回成功
                            if (model.error_code == 200) {
                                val news = model.result.news
                                if (news.is_update == 1) {
                                    LogUtil.debug("ConfigCenter", "更新正文模版")
                                    handleNewsUpdate(news)
                                }
                                val configs = model.result.configs
                                if (configs.is_update == 1) {
                                    LogUtil.debug("ConfigCenter", "更新配置资源")
                                    handleConfigsUpdate(configs)
                                }
                                val theme = model.result.theme
                                // A theme is downloaded only when it is both marked updated and
                                // enabled. A disabled theme has its stored path blanked, which
                                // takes effect at the next load; the themeConfig already in memory
                                // is kept.
                                if (theme.is_update == 1 && theme.enable == 1) {
                                    LogUtil.debug("ConfigCenter", "更新主题配置")
                                    downloadTheme(theme.download_url)
                                } else if (theme.enable == 0) {
                                    clearThemePath()
                                }
                            }
                        },
                        { throwable ->
                            LogUtil.error("ConfigCenter", "check config failed !!! " + throwable.message)
                        }
                    )
                }
            }
        }
        // Logged right after the request has been handed to NetworkClient; it does not mark the
        // reply's arrival.
        LogUtil.debug("ConfigCenter", "开始检查配置更新---- end ------ ")
    }

    /**
     * The in-memory newsVersion and the saved "v"-prefixed version change together, so request
     * headers match what is stored on disk.
     */
    private fun handleNewsUpdate(
        news: News,
    ) {
        // The version is kept once the download is unpacked, so a failed one is asked for again.
        downloadNews(news.download_url) {
            newsVersion = news.version
            // 更新正文模板版本
            DownloadManager.save(DownloadRequest("version_news", value = "v" + news.version))
        }
    }

    /**
     * The version is saved only inside the unpack callback, which runs only on download success,
     * so a failed download leaves the old version and the next check asks again.
     */
    private fun handleConfigsUpdate(configs: Configs) {
        // 下载配置资源并解压
        downloadRemoteConfigs(configs.config_url) {
            // 更新 config version code
            DownloadManager.save(DownloadRequest("version_config", value = configs.version))
        }
    }

    /**
     * Downloads splash ad images, deletes the images of launches that were dropped, and stores the
     * new ad JSON under SPLASH_AD_CONTENT for getValidLaunches.
     */
    fun requestLaunchAd() {
        LogUtil.debug("ConfigCenter", "请求缓存启动广告")
        val model = mainJson?.api ?: return
        val apiConfig = GsonUtils.getField(model, "advert") ?: return
        val typedAdvert = GsonUtils.convert(apiConfig, Api::class.java)
        val api = typedAdvert.api ?: return
        val url = ActivityUtils.buildUrl(api.host, api.path)
        NetworkClient.request(url, api.method ?: "GET", emptyMap(), { responseText ->
            val advertisement = GsonUtils.fromJson(responseText, AdvertisementBean::class.java)
            // The launch field is untyped: the server may send one object or an array, and both
            // are normalised into a list of Launch below.
            val launches = advertisement?.launch
            val oldAdv = GsonUtils.fromJson(getCacheString("SPLASH_AD_CONTENT"), AdvertisementBean::class.java)
            val advertDir = getAdvertDir()
            val list = ArrayList<Launch>()
            var dArr: List<Launch> = list
            // A parsing failure skips image downloads and stale-file cleanup, but the new ad is
            // still saved after the catch.
            try {
                if (launches is Map<*, *>) {
                    list.add(GsonUtils.fromJson(GsonUtils.toJson(launches), Launch::class.java))
                } else if (launches is List<*>) {
                    dArr = Gson().fromJson<ArrayList<Launch>>(GsonUtils.toJson(launches),
                        object : TypeToken<ArrayList<Launch>>() {}.type)
                }
                // downloadLaunchImage skips a URL whose file already exists, so unchanged launches
                // cost no new download.
                for (launch in dArr) {
                    downloadLaunchImage(launch, advertDir)
                }
                val oldLaunches = if (oldAdv.launch is Map<*, *>) {
                    val oldList = ArrayList<Launch>()
                    oldList.add(GsonUtils.fromJson(GsonUtils.toJson(oldAdv.launch), Launch::class.java))
                    oldList
                } else if (oldAdv.launch is List<*>) {
                    Gson().fromJson<ArrayList<Launch>>(GsonUtils.toJson(oldAdv.launch),
                        object : TypeToken<ArrayList<Launch>>() {}.type)
                } else {
                    ArrayList()
                }

                // A cached URL that no longer appears in the new list has its file deleted. For
                // example, old [A, B] and new [B, C] delete only A's file, while C is downloaded
                // above.
                if (oldLaunches.isNotEmpty() && isLaunchListChanged(dArr, oldLaunches)) {
                    for (oldLaunch in oldLaunches) {
                        val oldUrl = oldLaunch.url
                        if (oldUrl != null && oldUrl.isNotEmpty()) {
                            var equalFlag = true
                            for (newLaunch in dArr) {
                                if (newLaunch.url == oldUrl) {
                                    equalFlag = false
                                }
                            }
                            if (equalFlag) {
                                val filePath = FileUtil.joinPath(advertDir, buildCacheFileName(oldUrl))
                                if (FileUtil.fileExists(filePath)) {
                                    // Each deletion waits 5000 ms on the io scheduler.
                                    val taskScheduler = DelayedTaskScheduler()
                                    taskScheduler.schedule({
                                        ActivityUtils.deleteFile(File(filePath))
                                        LogUtil.debug("ConfigCenter", "删除广告文件缓存 $filePath")
                                    }, 5000L, scheduler = Schedulers.io())
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val advSign = GsonUtils.toJson(advertisement)
            DownloadManager.save(DownloadRequest("SPLASH_AD_CONTENT", value = advSign))
        }, { throwable ->
            LogUtil.error("ConfigCenter", "launcher ad failed !!! " + throwable.message)
        })
    }

    /**
     * Lists of different size count as changed; otherwise elements are compared in order with
     * Launch equality, so the same launches in another order also count as changed.
     */
    private fun isLaunchListChanged(
        original: List<Launch>?,
        compare: List<Launch>?,
    ): Boolean {
        // Two null lists have equal null sizes, so this returns false for them.
        if (original?.size != compare?.size) {
            return true
        }
        original?.let {
            it.forEachIndexed { index, launch ->
                if (launch != compare?.get(index)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 获取有效的缓存launch，剔除过期的launch
     */
    fun getValidLaunches(): ArrayList<Launch> {
        val launches = ArrayList<Launch>()
        val launchInfo =
            GsonUtils.fromJson(getCacheString("SPLASH_AD_CONTENT"), AdvertisementBean::class.java)
        val arr = ArrayList<Launch>()
        try {
            if (launchInfo.launch is Map<*, *>) {
                arr.add(GsonUtils.fromJson(GsonUtils.toJson(launchInfo.launch), Launch::class.java))
            } else if (launchInfo.launch is List<*>) {
                arr.clear()
                arr.addAll(Gson().fromJson<ArrayList<Launch>>(GsonUtils.toJson(launchInfo.launch),
                    object : TypeToken<ArrayList<Launch>>() {}.type))
            }
            for (launch in arr) {
                val startTime = launch.start_time
                val endTime = launch.end_time
                // 判断是否在有效期内
                val greaterThanStart = if (startTime is Number) {
                    startTime.toLong() * 1000 >= System.currentTimeMillis()
                } else {
                    // A blank or missing time leaves its side open, so such a launch is not
                    // skipped for that bound.
                    startTime is String && !TextUtils.isEmpty(startTime) && startTime.toLong() * 1000 >= System.currentTimeMillis()
                }
                val lessThanEnd = if (endTime is Number) {
                    endTime.toLong() * 1000 <= System.currentTimeMillis()
                } else {
                    endTime is String && !TextUtils.isEmpty(endTime) && endTime.toLong() * 1000 <= System.currentTimeMillis()
                }
                if (greaterThanStart || lessThanEnd) {
                    continue
                }
                // url为空不管
                val url = launch.url ?: continue
                if (url.isEmpty()) continue
                // 图片不存在不管
                val fileName = FileUtil.joinPath(getAdvertDir(), buildCacheFileName(url))
                val exist = FileUtil.fileExists(fileName)
                if (!exist) {
                    continue
                }
                launches.add(launch)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return launches
    }

    /**==================首页部分==========================================================**/

    fun requestHomeAd() {
        LogUtil.debug("ConfigCenter", "请求应用内广告")
        val mainJsonFile = mainJson ?: return
        val apiConfig = mainJsonFile.api ?: return
        val api = GsonUtils.getField(apiConfig, "homeAD") ?: return
        val converted = GsonUtils.convert(api, Api::class.java)
        val endpoint = converted.api ?: return
        val requestUrl = ActivityUtils.buildUrl(endpoint.host, endpoint.path)
        // The built URL must start with an http or https scheme; a relative or empty result stops
        // the request.
        if (!requestUrl.startsWith("http://") && !requestUrl.startsWith("https://")) {
            return
        }
        NetworkClient.request(requestUrl, endpoint.method ?: "GET", emptyMap(),
            { json ->
                LogUtil.info("ConfigCenter", "-------->$json")
                // Posted to the sticky homeAdData, so a home screen that subscribes later still
                // gets the latest ad.
                homeAdData.post(GsonUtils.fromJson(json, AdvertisementBean::class.java))
            },
            { error ->
                LogUtil.error("ConfigCenter", "home ad failed !!!")
            })
    }

    /**
     * Reads the stored icon component name and falls back to the default alternate icon name when
     * none is stored; changeAppIcon depends on the value it sets.
     */
    fun loadAlternateIcon() {
        DownloadManager.execute(
            DownloadRequest("current_application_icon_name"),
            DownloadTask(
                String::class.java,
                observer = object : DownloadObserver<String> {
                    override fun onNext(t: String) {
                        currentComponentName = t
                    }

                    override fun onSubscribe() {}

                    override fun onComplete() {}

                    override fun onError(e: Throwable) {}
                },
                defaultValue = "com.zenbefen.android.mod_home.alternateIcon"
            )
        )
    }

    private fun loadThemePath() {
        DownloadManager.execute(
            DownloadRequest("current_theme_path"),
            DownloadTask(
                String::class.java,
                observer = object : DownloadObserver<String> {
                    // The stored path may be empty; loadThemeConfig then does nothing.
                    override fun onNext(t: String) {
                        currentThemePath = t
                        loadThemeConfig()
                    }

                    override fun onSubscribe() {}

                    override fun onComplete() {}

                    override fun onError(e: Throwable) {}
                }
            )
        )
    }

    /**
     * Reads theme.json from the unpacked theme folder. unzipThemeConfig saves the folder without a
     * trailing separator, so one is added here.
     */
    private fun loadThemeConfig() {
        if (!TextUtils.isEmpty(currentThemePath)) {
            val path = "$currentThemePath${File.separator}theme.json"
            DownloadManager.execute(
                DownloadRequest(path),
                DownloadTask(
                    ThemeConfigModel::class.java,
                    Transformer<Any, ThemeConfigModel> { input ->
                        val result = input.toString()
                        // onConfigsLoaded clears configs, so this entry is kept only when the
                        // theme is read after the configs.
                        configs["hmas_theme"] = result
                        LogUtil.debug("ConfigCenter", "getTheme   ------- 主题sign配置成功")
                        GsonUtils.fromJson(result, ThemeConfigModel::class.java)
                    },
                    object : DownloadObserver<ThemeConfigModel> {
                        override fun onNext(t: ThemeConfigModel) {
                            LogUtil.debug("ConfigCenter", "主题信息解析成功")
                            applyThemeConfig(t)
                        }

                        override fun onSubscribe() {}

                        override fun onComplete() {}

                        override fun onError(e: Throwable) {
                            LogUtil.exception("ConfigCenter", e)
                        }
                    }
                ),
                RequestSource.File
            )
        }
    }

    /**
     * The window uses seconds and is exclusive: with startTime 100 and endTime 200, a time of 100
     * or 200 is rejected and 150 is applied.
     */
    private fun applyThemeConfig(themeConfig: ThemeConfigModel?) {
        if (themeConfig == null) {
            return
        }
        val currentTime = System.currentTimeMillis() / 1000
        if (currentTime <= themeConfig.startTime || currentTime >= themeConfig.endTime) {
            return
        }
        this.themeConfig = themeConfig
        // Only a GRAY theme sets validRange, which getGrayConfig returns; other types leave any
        // earlier range in place.
        if (this.themeConfig?.type == "GRAY") {
            validRange = this.themeConfig!!.validRange
        }
    }

    private fun clearThemePath() {
        DownloadManager.save(DownloadRequest("current_theme_path", value = ""))
    }

    // 注册公共请求头
    private fun loadDefaultConfigs() {
        // The provider calls buildRequestHeaders on every request, so the timestamp, signature,
        // user and location headers are computed fresh each time.
        DownloadManager.setCommonParamsProvider(object : DownloadManager.CommonParamsProvider {
            override fun getParams(): Map<String, String> {
                return buildRequestHeaders()
            }
        })
    }

    /**
     * Used when no downloaded config path is stored. It loads the bundled configs map, typed as
     * the LinkedHashMap class of configs, and ends in onConfigsLoaded just as the cache path does.
     */
    private fun readConfigsFromAssets() {
        LogUtil.debug("ConfigCenter", "readConfigsFromAssets")
        DownloadManager.execute(
            DownloadRequest("configs"),
            DownloadTask(
                configs.javaClass,
                observer = object : DownloadObserver<MutableMap<String, String>> {
                    override fun onNext(t: MutableMap<String, String>) {
                        LogUtil.debug("ConfigCenter", "onNext")
                        onConfigsLoaded(t)
                    }

                    override fun onSubscribe() {}

                    override fun onComplete() {}

                    override fun onError(e: Throwable) {
                        LogUtil.exception("ConfigCenter", e)
                    }
                }
            ),
            RequestSource.Assets
        )
    }

    // 如果本地有配置文件，从本地配置文件读取配置文件信息
    private fun readConfigsFromCache(path: String) {
        // The path is the folder saved by unzipRemoteConfigs; the map is read from its "configs"
        // file.
        LogUtil.debug("ConfigCenter", "从缓存读取配置文件信息： $path")
        //读取配置资源
        DownloadManager.execute(
            DownloadRequest("$path${File.separator}configs"),
            DownloadTask(
                configs.javaClass,
                observer = object : DownloadObserver<MutableMap<String, String>> {
                    override fun onNext(t: MutableMap<String, String>) {
                        LogUtil.debug("ConfigCenter", "从缓存读取配置文件信息 ---- 成功")
                        onConfigsLoaded(t)
                    }

                    override fun onSubscribe() {}

                    override fun onComplete() {}

                    override fun onError(e: Throwable) {
                        LogUtil.exception("ConfigCenter", e)
                    }
                }
            ),
            RequestSource.File
        )
    }

    /**
     * 解析封装好的main配置文件
     */
    private fun analyseMainConfig() {
        // configs must hold "main": a missing entry makes the !! throw, and then mainJson, pages
        // and tabbarLoaded are not set.
        val raw = configs["main"]
        LogUtil.debug("ConfigCenter", "解析主配置----start------")
        LogUtil.debug("ConfigCenter", "原字符串:$raw")
        val parsed =
            GsonUtils.fromJson(raw!!, MainJsonModel::class.java)
        LogUtil.debug("ConfigCenter", "解析结果" + parsed)
        LogUtil.debug("ConfigCenter", "解析主配置----end------")
        mainJson = parsed
        // The SDK sections are read from the raw JSON, not from mainJson, so each one is looked up
        // by its own key and parsed into ThirdSdkConfig.
        val root = JSONObject(raw)
        if (root.has("thirdpartySDK")) {
            val sdkJson = root.getJSONObject("thirdpartySDK")
            if (sdkJson.has("HGQQSDK")) {
                val qqSdk = sdkJson.getJSONObject("HGQQSDK").toString()
                val appId = GsonUtils.fromJson(qqSdk, ThirdSdkConfig::class.java).appId
                // Sections that need an id or key are registered only when it is present; the two
                // sections below are registered or cached even when their values are null.
                if (appId != null) {
                    val params: MutableMap<String, String?> = LinkedHashMap()
                    params["appId"] = appId
                    ThirdPartyManager.registerThirdParty("QQ", params)
                }
            }
            if (sdkJson.has("HGWeChat")) {
                val weChatSdk = sdkJson.getJSONObject("HGWeChat").toString()
                val model = GsonUtils.fromJson(weChatSdk, ThirdSdkConfig::class.java)
                val appId = model.appId
                if (appId != null) {
                    val params: MutableMap<String, String?> = LinkedHashMap()
                    params["appId"] = appId
                    val appSecret = model.appSecret
                    params["appSecret"] = appSecret
                    ThirdPartyManager.registerThirdParty("WeChat", params)
                }
            }
            if (sdkJson.has("HGWeiBoSDK")) {
                val weiboSdk = sdkJson.getJSONObject("HGWeiBoSDK").toString()
                val model = GsonUtils.fromJson(weiboSdk, ThirdSdkConfig::class.java)
                val appKey = model.appKey
                if (appKey != null) {
                    val params: MutableMap<String, String?> = LinkedHashMap()
                    params["appKey"] = appKey
                    val redirectUrl = model.redirectUrl
                    params["redirectUrl"] = redirectUrl
                    ThirdPartyManager.registerThirdParty("weibo", params)
                }
            }
            if (sdkJson.has("HGGeYan")) {
                val gySdk = sdkJson.getJSONObject("HGGeYan").toString()
                val model = GsonUtils.fromJson(gySdk, ThirdSdkConfig::class.java)
                val params: MutableMap<String, String?> = LinkedHashMap()
                params["appId"] = model.appId
                val appKey = model.appKey
                params["appKey"] = appKey
                val redirectUrl = model.redirectUrl
                params["redirectUrl"] = redirectUrl
                ThirdPartyManager.registerThirdParty("Geyan", params)
            }
            if (sdkJson.has("HGUnifyPay")) {
                val payStr = sdkJson.getJSONObject("HGUnifyPay").toString()
                val model = GsonUtils.fromJson(payStr, ThirdSdkConfig::class.java)
                val params: MutableMap<String, String?> = LinkedHashMap()
                params["appId"] = model.appId
                val appSecret = model.appSecret
                params["appSecret"] = appSecret
                PayManager.cacheParams("unify", params)
            }
        }
        // This must run before the tab loop, because the loop checks dynamicConfig.isExamining to
        // hide the items marked closeInAudit.
        obtainDynamicConfigFromCache()
        pages.clear()
        // Items are collected here and removed after the loop, because removing from
        // parsed.tabbar.items while iterating it would throw ConcurrentModificationException.
        val itemsToRemove = ArrayList<Item>()
        for (item in parsed.tabbar.items) {
            if (dynamicConfig != null && dynamicConfig!!.isExamining == 1 && item.closeInAudit == 1) {
                itemsToRemove.add(item)
                continue
            }
            // A tab becomes a page only when configs holds a JSON entry under its sign, and that
            // entry's pageName becomes the page name; a sign without an entry adds no page.
            configs[item.sign]?.let { config ->
                val sub = JSONObject(config).getString("pageName")
                val pageInfo = PageInfo(
                    sub,
                    item.sign,
                    item.otherParamets ?: ""
                )
                item.pageTransition?.let { transition ->
                    LogUtil.debug("ConfigCenter", "pageTransition: $transition")
                    pageInfo.pageTransition = TransitionConfig.parse(transition, true)
                }
                LogUtil.debug("ConfigCenter",
                    "dynamicConfig?.isExamining: ${dynamicConfig?.isExamining}, item.closeInAudit: ${item.closeInAudit}")
                pages.add(pageInfo)
            }
            // 无页面标识时按外链处理
            if (item.sign.isNullOrEmpty() && !item.outlink.isNullOrEmpty()) {
                pages.add(
                    PageInfo(
                        "", "",
                        pageTransition = TransitionConfig.none,
                        outlink = item.outlink
                    )
                )
            }
        }
        itemsToRemove.forEach {
            parsed.tabbar.items.remove(it)
        }
        // Posted only after pages and the tab items are final, so observers of tabbarLoaded read a
        // complete tab bar.
        tabbarLoaded.post(true)
        saveNewsDetailUrl()
        LogUtil.debug("ConfigCenter", "analyseMainConfig - end")
    }

    /**
     * runBlocking blocks the thread that runs analyseMainConfig until the cached read and any
     * first-install fetch finish.
     */
    @Throws(InterruptedException::class)
    private fun obtainDynamicConfigFromCache() {
        LogUtil.debug("ConfigCenter", "obtainDynamicConfigFromCache")
        runBlocking {
            val cached = DownloadManager.readValue("dynamic_config", String::class.java, "")
            // A stored dynamic config wins, and no network call is made; clearLocalConfigs blanks
            // it after a version change so it is fetched again.
            if (cached.isNotEmpty()) {
                dynamicConfig = GsonUtils.fromJson(cached, DynamicConfigModel::class.java)
                dynamicConfigReady.post(true)
                return@runBlocking
            }
            // 首次安装时同步拉取动态配置
            val firstInstallation =
                DownloadManager.readValue("application_first_installation", Boolean::class.java, true)
            if (firstInstallation) {
                // Without the network, or with a reply that is not JSON, the analysis goes on.
                try {
                    fetchDynamicConfigSync()
                } catch (e: Exception) {
                    LogUtil.error("ConfigCenter", "dynamic config failed !!! " + e.message)
                }
                // Called whether or not the fetch succeeded, so a failed first fetch is not
                // retried on later starts; updateDynamicConfig can still refresh it.
                markFirstInstallation()
            }
        }
    }

    private fun saveNewsDetailUrl() {
        mainJson?.api?.let { apiRoot ->
            GsonUtils.getField(apiRoot, "newsDetail")?.let { newsInfo ->
                val newsApi = GsonUtils.convert(newsInfo, Api::class.java)
                newsApi.api?.let { apiInfo ->
                    newsDetailUrl = ActivityUtils.buildUrl(apiInfo.host, apiInfo.path)
                }
            }
        }
    }

    private fun unzipNews(
        zipPath: String,
        baseDir: String,
        name: String,
    ) {
        LogUtil.debug("ConfigCenter", "unzipNews")
        FileUtil.unzipFile(zipPath,
            "$baseDir${File.separator}$name")
        DownloadManager.save(DownloadRequest("current_news_path",
            value = "file://$baseDir${File.separator}$name${File.separator}"))
    }

    /**
     * Saves the bare folder path that readConfigsFromCache reads on the next start; the configs in
     * memory stay unchanged until then.
     */
    private fun unzipRemoteConfigs(
        zipPath: String,
        baseDir: String,
        name: String,
    ) {
        LogUtil.debug("ConfigCenter", "unzipRemoteConfigs")
        FileUtil.unzipFile(zipPath,
            "$baseDir${File.separator}$name")
        DownloadManager.save(DownloadRequest("current_config_path",
            value = "$baseDir${File.separator}$name"))
    }

    private fun unzipThemeConfig(
        zipPath: String,
        baseDir: String,
        name: String,
    ) {
        LogUtil.debug("ConfigCenter", "unzipThemeConfig")
        FileUtil.unzipFile(zipPath,
            "$baseDir${File.separator}$name")
        DownloadManager.save(DownloadRequest("current_theme_path",
            value = "$baseDir${File.separator}$name"))
    }

    /**
     * A launch with a null URL is skipped. The file name comes from buildCacheFileName, which
     * makes it the same name getValidLaunches and the stale-file cleanup look for.
     */
    private fun downloadLaunchImage(
        launch: Launch,
        advertDir: String,
    ) {
        val imageUrl = launch.url
        if (imageUrl != null) {
            val fileName = buildCacheFileName(imageUrl)
            if (FileUtil.fileExists(FileUtil.joinPath(advertDir, fileName))) {
                LogUtil.debug("ConfigCenter", "已存在 fileName = $fileName")
                return
            }
            LogUtil.debug("ConfigCenter",
                "下载 fileName = ${FileUtil.joinPath(advertDir, fileName)}")
            val request = DownloadRequest(imageUrl, cache = true)
            val task = DownloadTask(
                File::class.java, SaveFileTransformer(advertDir, fileName),
                object : DownloadObserver<File> {
                    override fun onNext(t: File) {
                        LogUtil.debug("ConfigCenter", "downloadWithUrl -- onNext")
                        LogUtil.debug("ConfigCenter", "广告下载成功 url = $imageUrl")
                    }

                    override fun onSubscribe() {
                        LogUtil.debug("ConfigCenter", "downloadWithUrl -- onSubscribe")
                    }

                    override fun onComplete() {
                        LogUtil.debug("ConfigCenter", "downloadWithUrl -- onComplete")
                    }

                    override fun onError(e: Throwable) {
                        LogUtil.debug("ConfigCenter", "downloadWithUrl -- onError： $e")
                        LogUtil.debug("ConfigCenter", "广告下载失败 url = $imageUrl")
                    }
                },
                path = advertDir,
                name = fileName
            )
            DownloadManager.execute(request, task, RequestSource.Network)
        }
    }

    private fun loadConfigPath() {
        DownloadManager.execute(
            DownloadRequest("current_config_path"),
            DownloadTask(
                String::class.java,
                observer = object : DownloadObserver<String> {
                    // An empty stored path means no downloaded configs, so the bundled assets are
                    // used.
                    override fun onNext(t: String) {
                        currentConfigPath = t
                        if (TextUtils.isEmpty(t)) {
                            readConfigsFromAssets()
                        } else {
                            readConfigsFromCache(t)
                        }
                    }

                    override fun onSubscribe() {}

                    override fun onComplete() {}

                    override fun onError(e: Throwable) {}
                }
            )
        )
    }

    private fun loadNewsVersion() {
        DownloadManager.execute(
            DownloadRequest("version_news"),
            DownloadTask(
                String::class.java,
                observer = object : DownloadObserver<String> {
                    override fun onNext(t: String) {
                        // The version is stored as "v" plus the number, so "v12" gives "12". A
                        // stored value of "v" or "" leaves newsVersion as it was.
                        if (t.length > 1) {
                            newsVersion = t.substring(1, t.length)
                        }
                    }

                    override fun onSubscribe() {}

                    override fun onComplete() {}

                    override fun onError(e: Throwable) {}
                }
            )
        )
    }

    /**
     * Both the download and the unpack go to filesDir with the fixed name "news", so each update
     * overwrites news.zip and the news folder.
     */
    private fun downloadNews(downloadUrl: String, onUnpacked: () -> Unit) {
        val newsFolder = BaseApplication.instance.filesDir.absolutePath
        val newsName = "news"
        downloadWithUrl(downloadUrl, newsFolder, newsName) { file ->
            // 解压缩
            unzipNews(file.absolutePath, newsFolder, newsName)
            onUnpacked()
        }
    }

    private fun downloadRemoteConfigs(downloadUrl: String, onUnpacked: () -> Unit) {
        val remoteConfigsDirectory = getRemoteConfigsDir()
        // The current millisecond names both the zip and the folder, so each update gets a new
        // folder and the previous one stays in place on disk.
        val name = System.currentTimeMillis().toString()
        downloadWithUrl(downloadUrl, remoteConfigsDirectory, name) { file ->
            unzipRemoteConfigs(file.absolutePath, remoteConfigsDirectory, name)
            onUnpacked()
        }
    }

    /**
     * The theme only changes its stored path once unpacked; applyThemeConfig reads it on a later
     * loadThemePath.
     */
    private fun downloadTheme(downloadUrl: String) {
        val dir = getThemeFolder()
        val name = System.currentTimeMillis().toString()
        downloadWithUrl(downloadUrl, dir, name) { file ->
            unzipThemeConfig(file.absolutePath, dir, name)
        }
    }

    /**
     * Runs on the io scheduler. The transformer copies the response stream into path/name.zip in
     * 1024-byte chunks and passes the file on. onDownloaded runs only from onNext, so an error is
     * logged only and no unpack or version save happens.
     */
    private fun downloadWithUrl(
        downloadUrl: String,
        path: String,
        name: String,
        onDownloaded: (file: File) -> Unit,
    ) {
        LogUtil.debug("ConfigCenter", "downloadWithUrl: $downloadUrl")
        val request = DownloadRequest(downloadUrl, scheduler = Schedulers.io(), cache = true)
        val task = DownloadTask(
            File::class.java,
            Transformer<Any, File> { input ->
                val response = input as DownloadResponse
                val directory = File(path)
                // The folder is created here too, since a folder with a new name does not exist
                // yet.
                if (!directory.exists()) {
                    directory.mkdirs()
                }
                val targetFile = File(directory, "$name.zip")
                // Both streams are closed by use, even when the copy throws.
                BufferedInputStream(response.inputStream).use { input ->
                    BufferedOutputStream(FileOutputStream(targetFile)).use { output ->
                        val buffer = ByteArray(1024)
                        var count = input.read(buffer)
                        while (count != -1) {
                            output.write(buffer, 0, count)
                            count = input.read(buffer)
                        }
                    }
                }
                targetFile
            },
            object : DownloadObserver<File> {
                override fun onNext(t: File) {
                    LogUtil.debug("ConfigCenter", "downloadWithUrl -- onNext")
                    onDownloaded.invoke(t)
                }

                override fun onSubscribe() {
                    LogUtil.debug("ConfigCenter", "downloadWithUrl -- onSubscribe")
                }

                override fun onComplete() {
                    LogUtil.debug("ConfigCenter", "downloadWithUrl -- onComplete")
                }

                override fun onError(e: Throwable) {
                    LogUtil.debug("ConfigCenter", "downloadWithUrl -- onError： $e")
                }
            },
            path = path,
            name = name
        )
        DownloadManager.execute(request, task, RequestSource.Network)
    }

    /**
     * The map is replaced, not merged, so keys missing from the new source disappear. configLoaded
     * is posted before parsing, so its observers may run while pages are still empty.
     */
    private fun onConfigsLoaded(config: Map<String, String>) {
        configs.clear()
        configs.putAll(config)
        configLoaded.post(true)
        analyseMainConfig()
    }

    private fun changeAppIcon(
        context: Context,
        name: String,
    ) {
        // Nothing happens when the name is already current. Otherwise the old component is
        // switched to the new one and the choice is saved, so loadAlternateIcon restores it at the
        // next start.
        if (currentComponentName != name) {
            LogUtil.debug("ConfigCenter", "更新应用图标")
            SystemUtil.switchComponent(context, currentComponentName, name)
            currentComponentName = name
            // 记录最新正在使用的图标名字
            DownloadManager.save(DownloadRequest("current_application_icon_name", value = name))
        }
    }

    fun checkAlternateIcon(context: Context) {
        LogUtil.debug("ConfigCenter", "查看应用图标是否需要更新")
        val mainJsonFile = mainJson ?: return
        var isAround = false
        // Times are in seconds, with exclusive bounds. When several icons are live, each one is
        // applied in turn and the last one in the list stays.
        mainJsonFile.alternateIcons?.let {
            for (icon in it) {
                val currentTime = System.currentTimeMillis() / 1000
                LogUtil.debug("ConfigCenter",
                    "图标生效时间" + icon.startTime + " - " + icon.endTime + ",   当前时间" + currentTime)
                if (currentTime > icon.startTime.toLong() && currentTime < icon.endTime.toLong()) {
                    isAround = true
                    changeAppIcon(context, "com.zenbefen.android.mod_home." + icon.sign)
                }
            }
        }
        // With no icon live, the default component is restored unless it is already current. For
        // example, after an icon's endTime has passed, the next call switches back.
        if (!isAround && currentComponentName != "com.zenbefen.android.mod_home.alternateIcon") {
            changeAppIcon(context, "com.zenbefen.android.mod_home.alternateIcon")
        }
    }

    fun applyAlternateIcon(context: Context): Boolean {
        val alternateIcons = mainJson?.alternateIcons
        if (mainJson == null || alternateIcons == null || alternateIcons.isEmpty()) {
            return false
        }
        try {
            // Picks a uniformly random entry from the list, and any exception from the switch is
            // reported as false.
            changeAppIcon(context, "com.zenbefen.android.mod_home." +
                    alternateIcons[alternateIcons.indices.random()].sign)
        } catch (e: Exception) {
            return false
        }
        return true
    }

    /**
     * Persisted as JSON, so obtainDynamicConfigFromCache returns this value without a network call
     * on later starts.
     */
    private fun storeDynamicConfig(config: DynamicConfigModel) {
        dynamicConfig = config
        dynamicConfigReady.post(true)
        LogUtil.debug("ConfigCenter", "store dynamic config")
        DownloadManager.save(DownloadRequest("dynamic_config", value = GsonUtils.toJson(config)))
    }

    private fun fetchDynamicConfigSync() {
        val model = mainJson?.api ?: return
        // This local value shadows the field; the field is set only through storeDynamicConfig.
        val dynamicConfig = GsonUtils.getField(model, "dynamicConfig") ?: return
        val typedDynamic = GsonUtils.convert(dynamicConfig, Api::class.java)
        val api = typedDynamic.api ?: return
        val url = ActivityUtils.buildUrl(api.host, api.path)
        val responseText = NetworkClient.requestSync(url, api.method ?: "GET", emptyMap())
        // A reply that is not JSON makes JSONObject throw; obtainDynamicConfigFromCache catches
        // it.
        val root = JSONObject(responseText)
        if (root.has("result")) {
            // A "result" that is not an object is skipped without logging; only a missing key is
            // logged.
            root.optJSONObject("result")?.let { res ->
                val json = res.toString()
                val config = GsonUtils.fromJson(json, DynamicConfigModel::class.java)
                storeDynamicConfig(config)
            }
        } else {
            LogUtil.error("ConfigCenter", "dynamic data error !!!")
        }
    }

    /**
     * The asynchronous counterpart of fetchDynamicConfigSync: it parses the same "result" object
     * and stores it the same way, and a failure is logged only.
     */
    fun updateDynamicConfig() {
        mainJson?.api?.let { api ->
            GsonUtils.getField(api, "dynamicConfig")?.let { config ->
                GsonUtils.convert(config, Api::class.java).api?.let { apiInfo ->
                    val url = ActivityUtils.buildUrl(apiInfo.host, apiInfo.path)
                    NetworkClient.request(url, apiInfo.method ?: "GET", emptyMap(),
                        { responseText ->
                            try {
                                val root = JSONObject(responseText)
                                if (root.has("result")) {
                                    val rootData = root.getJSONObject("result")
                                    val json = rootData.toString()
                                    val dynamic = GsonUtils.fromJson(json, DynamicConfigModel::class.java)
                                    storeDynamicConfig(dynamic)
                                } else {
                                    LogUtil.error("ConfigCenter", "dynamic data error !!!")
                                }
                            } catch (e: Exception) {
                                LogUtil.exception("ConfigCenter", e)
                            }
                        },
                        { error ->
                            LogUtil.error("ConfigCenter", "dynamic update failed !!!")
                        })
                }
            }
        }
    }

    fun buildRequestHeaders(): Map<String, String> {
        // The timestamp is taken once, so the X-API-TIMESTAMP header and the signature input hold
        // the same value.
        val headers: MutableMap<String, String> = LinkedHashMap<String, String>()
        val postTimestamp = System.currentTimeMillis().toString()
        headers["Member-User-Authorization"] = CommonMethods.getUserToken() ?: ""
        val userData = CommonMethods.getUserInfoJson()
        // X-MEMBER-ID is sent only when stored user JSON exists; it is empty when that JSON has no
        // "id".
        if (userData != null && userData.isNotEmpty()) {
            val userInfo = JSONObject(userData)
            val userId = if (userInfo.has("id")) userInfo.getString("id") else ""
            headers["X-MEMBER-ID"] = userId
        }
        headers["X-LANGUAGE"] = CommonMethods.getCurrentCommonLanguageSign()
        headers["X-PHONE-MODELS"] = ActivityUtils.getPhoneModel()
        headers["X-DEVICE-ID"] = ActivityUtils.getDeviceId(BaseApplication.instance)
        // Without a parsed main config, only the user, language, device and location headers are
        // sent.
        mainJson?.basicInfo?.let { basicInfo ->
            headers["X-APP-ID"] = basicInfo.appId
            headers["X-COMPANY-ID"] = basicInfo.companyId.toString()
            headers["X-APP-VERSION"] =
                ActivityUtils.getVersionName(BaseApplication.instance) ?: ""
            headers["X-APP-CONFIG-VERSION"] = basicInfo.configVersion
            headers["X-APP-BUILDTYPE"] = basicInfo.buildType
            headers["X-DEVICE-TYPE"] = "android"
            headers["X-APP-VERSIONCODE"] =
                ActivityUtils.getVersionCode(BaseApplication.instance)
            headers["X-API-TIMESTAMP"] = postTimestamp
            headers["User-Agent"] =
                ("m2oSmartCity_" + basicInfo.companyId
                        + " LINGXI_" + basicInfo.appId
                        + "_" + basicInfo.appVersion
                        + "+" + basicInfo.buildNumber)
            // Signed over appId, appSecret and the timestamp joined in that order, so the server
            // can check the signature against X-API-TIMESTAMP.
            val baseSa = EncodeUtil.encode(
                basicInfo.appId + basicInfo.appSecret + postTimestamp
            )
            headers["X-API-SIGNATURE"] = baseSa
            headers["X-APP-NEWS-VERSION"] =
                if (newsVersion.isBlank()) basicInfo.newsInfoVersion else newsVersion
        }
        // Province and district are sent only when a location is known; missing parts become empty
        // strings.
        LocationProvider.currentLocation?.locationData?.let { data ->
            headers["X-PROVINCE-NAME"] = data.province ?: ""
            headers["X-DISTRICT-NAME"] = data.district ?: ""
        }
        return headers
    }

    fun getCacheString(str: String): String {
        return getCacheValue(str, String::class.java, "")
    }

    /**
     * The value is read inside the observer. If onNext has run by the time execute returns, its
     * value is returned; otherwise defValue is returned, and errors are logged with defValue kept.
     */
    fun <R> getCacheValue(str: String, clazz: Class<R>, defValue: R): R {
        var result: R = defValue
        DownloadManager.execute(
            DownloadRequest(str),
            DownloadTask(
                clazz,
                observer = object : DownloadObserver<R> {
                    override fun onNext(t: R) {
                        result = t
                    }

                    override fun onSubscribe() {}

                    override fun onComplete() {}

                    override fun onError(e: Throwable) {
                        LogUtil.exception("ConfigCenter", e)
                    }
                }
            )
        )
        return result
    }

    /**
     * Unlike the other folder getters, this path is not cached, so every call builds the path and
     * checks that the folder exists.
     */
    fun getAdvertDir(): String {
        val dir = BaseApplication.instance.filesDir.absolutePath + File.separator + "advert"
        val file = File(dir)
        if (!file.exists()) {
            file.mkdirs()
        }
        return dir
    }

    /**
     * The encoded full URL is joined with the text from the last dot onward, so a URL ending in
     * "a.jpg" gives the encoded URL plus ".jpg", and the same URL always maps to the same file
     * name.
     */
    fun buildCacheFileName(fileUrl: String): String {
        val dot = fileUrl.lastIndexOf(".")
        val encrypt = EncodeUtil.encode(fileUrl)
        return encrypt + fileUrl.substring(dot)
    }

    /**
     * Called after the first dynamic-config attempt; clearLocalConfigs sets the flag back to true
     * when the app version changes.
     */
    fun markFirstInstallation() {
        DownloadManager.save(DownloadRequest("application_first_installation", value = false))
    }

}

/**
 * Both names refer to the same object, so either name reaches the same state.
 */
typealias ConfigManager = ConfigCenter
