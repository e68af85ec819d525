/*
 * Serves the native side of a Flutter MethodChannel, routing each incoming method name to a
 * private handler that reads the call's arguments and answers through MethodChannel.Result,
 * usually with a JSON string. Most handlers work against the activity returned by AppManager's
 * currentActivity. Login requests register a LiveData observer under a fresh timestamp key and
 * start the login through AccountRouter, and the reply is sent when that event arrives. Audio
 * playback runs through the shared SingletonAudioPlayer. playAudio applies one call's arguments in
 * a fixed order, and player callbacks push progress and state back to Flutter as
 * "sendAudioPlayData" invocations.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.google.gson.Gson
import com.zenbefen.android.comp_webview.startup.HogeWebViewInitializer
import com.zenbefen.android.lib_architecture.base.BaseMvvmActivity
import com.zenbefen.android.lib_architecture.model.AccountLoginRequest
import com.zenbefen.android.lib_architecture.model.IAccountAuthResp
import com.zenbefen.android.lib_architecture.model.LoginResult
import com.zenbefen.android.lib_architecture.model.UserInfo
import com.zenbefen.android.lib_base.R
import com.zenbefen.android.lib_base.base.BaseApplication
import com.zenbefen.android.lib_hogeview.view.audio.SingletonAudioPlayer
import com.zenbefen.android.lib_hogeview.view.audio.bean.Audio
import com.zenbefen.android.mod_flutter.activity.HogeFlutterTransparentActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Flutter-Native方法调用处理器
 */
class FlutterMethodCallHandler : MethodChannel.MethodCallHandler {
    /**
     * Tag passed to every LogUtil.log call in this handler.
     */
    val logTag = "FlutterMethodCall"
    /**
     * Holds the music-change listener registered by the latest playAudio call, so the next call
     * can remove it from the player before adding its own.
     */
    private var musicChangeListener: OnMusicChangeListener? = null

    /**
     * Unknown method names are only logged and get no reply; every other name maps to exactly one
     * handler.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "showToast" -> handleShowToast(call, result)

            "callTelePhone" -> handleCallTelephone(call, result)

            "getLocationInfo" -> handleLocationInfo(call, result)
            "getPageConfig" -> handlePageConfig(call, result)
            "getCurrentOnTabBar" -> handleCurrentOnTabBar(call, result)
            "checkVersionUpdate" -> handleCheckVersionUpdate(call, result)
            "setNativeTabBarHidden" -> handleSetNativeTabBarHidden(call, result)
            "getNativeTabBarHidden" -> handleNativeTabBarHidden(call, result)
            "setTheme" -> handleSetTheme(call, result)
            "setAlternateIconsRandom" -> handleAlternateIconsRandom(call, result)
            "getNativeImage" -> handleNativeImage(call, result)
            "goToNativeScan" -> handleGoToNativeScan(call, result)
            "getWeChatLogin" -> handleWeChatLogin(call, result)
            "getAppGrayConfig" -> handleAppGrayConfig(call, result)
            "getDynamicConfig" -> handleDynamicConfig(call, result)
            "getMockJsonData" -> handleMockJsonData(call, result)
            "setDarkModeFollowSystem" -> handleDarkModeFollowSystem(call, result)
            "getThemeImage" -> handleThemeImage(call, result)
            "callJsMethod" -> handleCallJsMethod(call, result)
            "setStatusBarStyle" -> handleSetStatusBarStyle(call, result)
            "getOrientationType" -> handleOrientationType(call, result)
            "setOrientationType" -> handleSetOrientationType(call, result)
            "getStatusBarStyle" -> handleStatusBarStyle(call, result)
            "webPageRefresh" -> handleWebPageRefresh(call, result)
            "requestShareTo" -> handleShareTo(call, result)
            "webPageBrowserOpen" -> handleWebPageBrowserOpen(call, result)
            "clearImageCache" -> handleClearImageCache(call, result)
            "getAllPageConfig" -> handleAllPageConfig(call, result)
            "getImageCacheSize" -> handleImageCacheSize(call, result)
            "appUserReviews" -> handleAppUserReviews(call, result)
            "getLiveOrder" -> handleLiveOrder(call, result)
            "getPlayAudioData" -> handlePlayAudioData(call, result)
            "playAudio" -> handlePlayAudio(call, result)
            "getHMASHeaders" -> handleHmasHeaders(call, result)
            "getHMASLanguageInfo" -> handleHmasLanguageInfo(call, result)
            "getThemeResource" -> handleThemeResource(call, result)
            "hmasStateManage" -> handleStateManage(call, result)
            "getFontPath" -> handleFontPath(call, result)
            "postNativeNotification" -> handlePostNativeNotification(call, result)
            "getAndroidSdkInt" -> handleAndroidSdkInt(call, result)
            "requestPlatformLogin" -> handlePlatformLogin(call, result)
            "oneClickAuth" -> handleOneClickAuth(call, result)
            else -> LogUtil.log(logTag, "onMethodCall else")
        }
    }

    /**
     * Runs a subscription-state sub-command named by "methodName" against the StateManageProvider
     * instance. The reply is a string: "" for writes, for reloads, or when no provider exists.
     */
    private fun handleStateManage(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        val methodName = call.argument<String>("methodName")
        val arguments = call.argument<Map<String, Any?>>("arguments")

        // Stays "" unless a query branch below assigns it.
        var resultValue: String? = ""
        val subscribeID = arguments?.get("subscribeID") as String? ?: ""
        var tokenLast10Digits = ""

        // The store is keyed per user: the last 10 characters of a non-empty token become the user
        // key, so for a token ending in "abcdefghij" the key is "abcdefghij". With an empty token
        // the key stays "".
        StateManageProvider.get()?.let {
            CommonMethods.getUserToken().takeIf { token -> token.isNotEmpty() }?.let { token ->
                tokenLast10Digits = token.substring(token.length - 10, token.length)
            }
            it.setUserKey(tokenLast10Digits)

            when (methodName) {
                "setSubscribe" -> {
                    //订阅
                    val setSubscribeState =
                        (arguments?.get("isSubscribed") as String?)?.toInt() ?: 0
                    // "isSubscribed" arrives as a numeric string such as "1" and is stored as an
                    // Int; when it is absent the value stored is 0.
                    StateManageProvider.get()?.setSubscribe(subscribeID, setSubscribeState)
                    LogUtil.log(logTag, "保存订阅状态 $subscribeID $setSubscribeState")
                }

                "getIsSubscribed" -> {
                    it.isSubscribed(subscribeID)
                    // The reply wraps the provider's answer as a string value, for example
                    // {"isSubscribed":"true"}.
                    resultValue = "{\"isSubscribed\":\"${
                        it.isSubscribed(subscribeID)
                    }\"}"
                }

                "getIsSubscribedArray" -> {
                    resultValue = it.getSubscribedArray()
                }

                "reloadAllStorage" -> {
                    it.reloadAllStorage()
                }
            }
        }
        result.success(resultValue)

    }

    /**
     * Starts a one-click login through the "Geyan" route and replies later, when the login result
     * is posted on the event bus.
     */
    private fun handleOneClickAuth(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        val activity = AppManager.instance().currentActivity()
        // The current time in milliseconds serves as an event key for this request alone, so the
        // observer below only receives the result of the login started here.
        val timeStampID = System.currentTimeMillis().toString()
        val fRet = LiveDataBus.eventData(timeStampID, JSONObject::class.java, false)
        // The observer is registered before the login starts and is bound to the current
        // activity's lifecycle; the cast requires that activity to be a LifecycleOwner.
        fRet.observe(activity as LifecycleOwner) {
            replyGeyanLogin(result, it)
        }
        AccountRouter.login("Geyan", AccountLoginRequest(timeStampID))
    }

    /**
     * Starts a third-party login chosen by "loginType" (wechat, sina, qq, geyan). Each branch
     * follows the same order: make a timestamp event key, observe it on the current activity, then
     * call AccountRouter.login with that key. Only the result type on the bus and the reply
     * builder differ. Any other loginType starts nothing.
     */
    private fun handlePlatformLogin(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        val activity = AppManager.instance().currentActivity()

        val platformName = call.argument<String>("loginType")

        // Starts with an empty UserInfo. The reply builders fill in state, message and token or
        // code only on success.
        val loginResult = LoginResult(
            userInfo = UserInfo()
        )

        when (platformName) {
            "wechat" -> {
                val timeStampID = System.currentTimeMillis().toString()
                val fRet = LiveDataBus.eventData(timeStampID, IAccountAuthResp::class.java, false)

                fRet.observe(activity as LifecycleOwner) {
                    replyWechatLogin(loginResult, result, it)
                }
                AccountRouter.login(
                    "WeChat",
                    AccountLoginRequest(timeStampID)
                )
            }

            "sina" -> {
                val timeStampID = System.currentTimeMillis().toString()
                val fRet = LiveDataBus.eventData(timeStampID, LoginResult::class.java, false)
                fRet.observe(activity as LifecycleOwner) {
                    replySinaLogin(result, it)
                }
                AccountRouter.login(
                    "weibo",
                    AccountLoginRequest(timeStampID)
                )
            }

            "qq" -> {
                val timeStampID = System.currentTimeMillis().toString()
                val fRet = LiveDataBus.eventData(timeStampID, JSONObject::class.java, false)
                fRet.observe(activity as LifecycleOwner) {
                    replyQqLogin(loginResult, result, it)
                }
                AccountRouter.login(
                    "QQ",
                    AccountLoginRequest(timeStampID)
                )
            }

            "geyan" -> {
                val timeStampID = System.currentTimeMillis().toString()
                val fRet = LiveDataBus.eventData(timeStampID, JSONObject::class.java, false)
                fRet.observe(activity as LifecycleOwner) {
                    replyGeyanLogin(result, it)
                }
                AccountRouter.login(
                    "Geyan",
                    AccountLoginRequest(timeStampID)
                )
            }

            else -> Unit
        }
    }

    /**
     * Turns the QQ login JSON into a LoginResult reply. A "ret" of 0 marks success and copies
     * "access_token". A non-zero "ret" leaves the defaults. Without "ret", only a "message" field
     * is copied. A null event sends no reply.
     */
    private fun replyQqLogin(
        loginResult: LoginResult,
        result: MethodChannel.Result,
        it: JSONObject?
    ) {
        it?.let { bean ->
            if (bean.has("ret")) {
                if (bean.getInt("ret") == 0) {
                    with(loginResult) {
                        loginState = "success"
                        message =
                            StringResources.getString(R.string.hmas_login_success)
                        userInfo?.accessToken = bean.getString("access_token")
                    }
                }
            } else if (bean.has("message")) {
                loginResult.message = bean.getString("message")
            }
            result.success(JsonUtil.toJson(loginResult))
        }
    }

    /**
     * Forwards the one-click login JSON unchanged as its string form, logging it first; a null
     * event sends no reply.
     */
    private fun replyGeyanLogin(
        result: MethodChannel.Result,
        it: JSONObject?
    ) {
        it?.let {
            result.success(it.toString().also { value ->
                LogUtil.log(logTag, value)
            })
        }
    }

    /**
     * The Weibo login already delivers a LoginResult, so it is serialized as is.
     */
    private fun replySinaLogin(
        result: MethodChannel.Result,
        it: LoginResult?
    ) {
        result.success(JsonUtil.toJson(it))
    }

    /**
     * Maps the WeChat auth error code onto the shared LoginResult. 0 stores the auth code and
     * marks success, -4 and -2 set refusal and cancel messages, and other codes keep the defaults.
     * The reply is sent for any non-null response.
     */
    private fun replyWechatLogin(
        loginResult: LoginResult,
        result: MethodChannel.Result,
        it: IAccountAuthResp?
    ) {
        it?.let {
            when (it.getErrCode()) {
                // 授权成功
                0 -> {
                    loginResult.apply {
                        userInfo?.code = it.getCode()
                        loginState = "success"
                        message =
                            StringResources.getString(R.string.hmas_login_success)
                    }
                }

                // 用户拒绝授权
                -4 -> {
                    loginResult.message =
                        StringResources.getString(R.string.hmas_user_refused_authorization)
                }

                // 用户取消
                -2 -> {
                    loginResult.message = StringResources.getString(R.string.hmas_user_cancel)
                }
            }
            result.success(JsonUtil.toJson(loginResult))
        }
    }

    /**
     * The arguments are only logged. The store page opens for this app.
     */
    private fun handleAppUserReviews(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        LogUtil.log(logTag, "appUserReviews： arguments: ${JsonUtil.toJson(call.arguments)}")
        CommonMethods.openMarket(BaseApplication.instance, BaseApplication.instance.packageName)
        result.success("")
    }

    /**
     * Adds a live-broadcast reminder or calendar entry after a permission check and replies
     * {"status":true} or {"status":false}.
     */
    private fun handleLiveOrder(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        // Without "operate" the default is "1", the full calendar event.
        var operate = call.argument<String>("operate") ?: "1"
        val title = call.argument<String>("title") ?: ""
        val desc = call.argument<String>("subTitle") ?: ""
        val userName = call.argument<String>("user_name") ?: ""
        // Times are padded on the right with zeros to 13 digits, so a 10-digit value such as
        // "1234567890" becomes "1234567890000". An absent value becomes thirteen zeros, and a
        // value of 13 or more digits is unchanged.
        val startTime = (call.argument<String>("start_time") ?: "").padEnd(13, '0')
        val endTime = (call.argument<String>("end_time") ?: "").padEnd(13, '0')
        val currentActivity = AppManager.instance().currentActivity()
        LogUtil.log(
            logTag,
            "getLiveOrder-\noperate-$operate " +
                    "\ntitle-$title " +
                    "\ndesc-$desc " +
                    "\nuserName-$userName " +
                    "\nstartTime-$startTime " +
                    "\nendTime-$endTime "
        )
        // The callback's flag says whether permission was granted. Only then is the action run,
        // and its Boolean result replaces the flag in the reply.
        CommonMethods.checkPermissionWithRequest(currentActivity, operate) { status ->
            val status = if (status) {
                launchLiveOrderAction(
                    operate,
                    currentActivity,
                    title,
                    desc,
                    userName,
                    startTime,
                    endTime
                )
            } else {
                false
            }
            LogUtil.log(logTag, "status:${status}")
            result.success("{\"status\":$status}")
        }
    }

    /**
     * Chooses the write by operate: "0" adds a reminder, "1" a calendar event with end time and
     * user name, and "2" a simple event from title, description and start time only. Any other
     * value returns false without writing.
     */
    private fun launchLiveOrderAction(
        operate: String?,
        currentActivity: Context,
        title: String,
        desc: String,
        userName: String,
        startTime: String,
        endTime: String
    ): Boolean {
        when (operate) {
            "0" -> {
                return CommonMethods.addReminder(
                    currentActivity,
                    title,
                    desc,
                    userName,
                    startTime,
                    endTime
                )
            }

            "1" -> {
                return CommonMethods.addCalendarEvent(
                    currentActivity,
                    title,
                    desc,
                    userName,
                    startTime,
                    endTime
                )
            }

            "2" -> {
                return CommonMethods.addCalendarEventSimple(
                    currentActivity,
                    title,
                    desc,
                    startTime
                )
            }

            else -> return false
        }
    }


    /**
     * Reports what the shared player holds so Flutter can restore its audio UI. Before the player
     * is initialised it replies with a fixed plain text instead of JSON.
     */
    private fun handlePlayAudioData(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        val audioPlayer = SingletonAudioPlayer.Companion
        if (audioPlayer.isCacheReady()) {
            val playIndex =
                if (audioPlayer.getCachedIndex() == 0) 0 else audioPlayer.getCachedIndex()
            val currentAudio = audioPlayer.getPlayer().getMusic(playIndex)
            val data = mutableMapOf<String, Any?>()
            // currentAudio may be null for an index the player lacks, giving the id string "null".
            data["id"] = currentAudio?.id.toString()
            data["playData"] = audioPlayer.getCachedList()
            data["index"] = audioPlayer.getCachedIndex()
            data["playSpeed"] = audioPlayer.getPlayer().getPlaySpeed()
            data["playState"] = audioPlayer.getLastState()
            // The reply holds the cached raw play list and index as Flutter sent them, plus the
            // player's speed and its last state code.
            result.success(JsonUtil.toJson(data))
        } else {
            result.success("over init getPlayAudioData")
        }

    }

    /**
     * Applies one playAudio call to the shared player. The steps run in this order: first-time
     * init, cover, seek, auto-next, progress callback, status and track-change listeners, index,
     * play list, rebuild from cache, clear, audio type, speed, play state, float window. The reply
     * is always "over init playAudio" unless the early return below is taken.
     */
    private fun handlePlayAudio(
        call: MethodCall,
        result: MethodChannel.Result
    ) {

        LogUtil.log(logTag, "Jun------->${call.arguments}")
        val activity = AppManager.instance().currentActivity()
        // Stays -1 unless an "index" argument arrives; -1 skips the rebuild-from-cache step later.
        var currentIndex = -1
        val mediaList = mutableListOf<Audio>()
        var playList = listOf<Any?>()
        val audioPlayer = SingletonAudioPlayer.Companion

        // The first call builds the player and marks the cache ready; later calls skip this block.
        if (!audioPlayer.isCacheReady()) {
            // 外部关闭浮窗操作 直接return
            if (call.argument<String>("floatWindowType") == "remove" || call.argument<String>("state") == "pause") {
                // Returns before replying, without creating the player.
                return
            }

            (activity as? BaseMvvmActivity<*, *>)?.setOnDialogListener({
                // On dialog events, the float is shown again only when the last player state is
                // not -1, 4 or 0; the same test guards the "show" branch below.
                if (audioPlayer.isCacheReady() && audioPlayer.getLastState() != -1 && audioPlayer.getLastState() != 4 && audioPlayer.getLastState() != 0) {
                    // 播放器处于有效状态时显示浮窗
                    FloatViewManager.showAudioFloat(activity)
                    AudioFloatView.getInstance(activity).show()
                    AudioFloatView.getInstance(activity).updateState(audioPlayer.getLastState())
                }
            })


            // 初始化播放器
            audioPlayer.init(activity)
            // Marking the cache ready here is what later handlers and onPlayerStateChanged test
            // before touching player state.
            audioPlayer.setCacheReady(true)
        }

        // 缓存封面图
        val callArgumentsMap = call.argument<Map<String, Any?>>("channelData")?.apply {
            // A cover stored here overrides each item's own "indexpic" when the play list is built
            // below.
            if (containsKey("indexpic")) {
                audioPlayer.setCoverUrl(get("indexpic").toString())
            }
        }

        call.argument<Double>("seekTime")?.apply {

            // Flutter sends seconds as a Double and the player takes milliseconds, so 12.5 becomes
            // 12500; playback resumes right after the seek.
            val seekTime = (this * 1000).toInt()
            audioPlayer.getPlayer().seek(seekTime)
            audioPlayer.getPlayer().play()
        }

        //设置是否自动播放下一个
        call.argument<Boolean>("autoPlayNext")?.apply {
            audioPlayer.getPlayer().autoPlay = this
        }

        //设置回调当前时间
        call.argument<Boolean>("callBackCurrentTime")?.apply {
            // Only true installs the progress listener; false leaves any earlier one in place.
            if (this) {
                audioPlayer.getPlayer()
                    .setProgressListener { currentPosition, duration, bufferedPercentage ->
                        reportAudioPlayTime(currentPosition, duration, bufferedPercentage)
                    }
            }
        }

        // Each call replaces the status listener, so state changes always go to
        // onPlayerStateChanged.
        audioPlayer.getPlayer().setStatusListener { state ->
            onPlayerStateChanged(state)

        }

        // The listener of the last playAudio is replaced, so one listener follows the tracks.
        musicChangeListener?.let { audioPlayer.getPlayer().removeMusicChangeListener(it) }
        // Track changes keep the cached index in step with the player, so getPlayAudioData reports
        // the track actually playing.
        musicChangeListener = OnMusicChangeListener { newPosition: Int, oldPosition: Int ->
            LogUtil.logMessage("music change newPosition$newPosition oldposition$oldPosition")
            currentIndex = newPosition
            SingletonAudioPlayer.setCachedIndex(newPosition)
        }
        audioPlayer.getPlayer().addMusicChangeListener(musicChangeListener!!)

        // Read after the listener is set, so the explicit index is cached before any play list
        // starts.
        call.argument<Int>("index")?.apply {
            currentIndex = this
            audioPlayer.setCachedIndex(this)
        }

        //设置播放数据
        call.argument<List<Any?>>("playData")?.apply {
            //加载至播放器缓存
            audioPlayer.setCachedList(this)
            // Only map entries become Audio items; the stream URL comes from "m3u8" and other
            // entry types are skipped.
            forEach {
                if (it is Map<*, *>) {
                    val audio = Audio()
                    audio.id = it["id"].toString()
                    audio.title = it["title"].toString()
                    audio.url = it["m3u8"].toString()
                    // The shared cover URL wins when set, otherwise the entry's own "indexpic" is
                    // used.
                    audio.indexPic = SingletonAudioPlayer.getCoverUrl()
                        ?: it["indexpic"].toString()
                    it["time_status"]?.apply {
                        audio.timeStatus = this.toString()
                    }
                    // The channel title from "channelData" is copied onto every item.
                    if (callArgumentsMap != null) {
                        LogUtil.log(logTag, "Jun---status--->${callArgumentsMap["status"]}")
                        LogUtil.log(logTag, "Jun---title--->${callArgumentsMap["title"]}")
                        callArgumentsMap["title"]?.apply {
                            audio.channelTitle = this.toString()
                        }
                    }
                    mediaList.add(audio)
                }
            }
            // Marks that a list arrived in this call, which keeps the rebuild step below from
            // running.
            playList = this
            audioPlayer.getPlayer().setPlaylist(mediaList)
            // Without an index, playback starts at 0.
            audioPlayer.getPlayer().playIndex(currentIndex.coerceAtLeast(0))
        }


        // 仅传入index时 从播放器缓存列表重建播放列表
        if (currentIndex != -1 && currentIndex < audioPlayer.getCachedList().size && playList.isEmpty()) {
            // Runs only for an index without play data that lies inside the cached list. With 5
            // cached items, index 2 rebuilds the list and plays item 2, while index 5 is skipped.
            // mediaList is still empty here because the play-data block did not run.
            audioPlayer.setCachedIndex(currentIndex)
            audioPlayer.getCachedList().forEach {
                if (it is Map<*, *>) {
                    val audio = Audio()
                    audio.id = it["id"].toString()
                    audio.title = it["title"].toString()
                    audio.url = it["m3u8"].toString()
                    audio.indexPic = SingletonAudioPlayer.getCoverUrl()
                        ?: it["indexpic"].toString()
                    it["time_status"]?.apply {
                        audio.timeStatus = this.toString()
                    }
                    if (callArgumentsMap != null) {
                        LogUtil.log(logTag, "Jun---status--->${callArgumentsMap["status"]}")
                        LogUtil.log(logTag, "Jun---title--->${callArgumentsMap["title"]}")
                        callArgumentsMap["title"]?.apply {
                            audio.channelTitle = this.toString()
                        }
                    }
                    mediaList.add(audio)
                }
            }
            audioPlayer.getPlayer().setPlaylist(mediaList)
            audioPlayer.getPlayer().playIndex(currentIndex)
        }

        // 清除播放数据
        call.argument<Boolean>("clearPlayData")?.apply {
            // Clearing stops and resets the player, then installs a one-item list of empty fields
            // while the cache is emptied and its index set to 0.
            if (this) {
                val audioPlayerClear = SingletonAudioPlayer.Companion
                audioPlayerClear.getPlayer().stop()
                audioPlayerClear.getPlayer().reset()

                val audio = Audio()
                audio.id = ""
                audio.title = ""
                audio.url = ""
                audio.indexPic = ""
                audio.channelTitle = ""
                audio.timeStatus = ""
                val mediaList = listOf<Audio>(audio)
                audioPlayerClear.getPlayer().setPlaylist(mediaList)
                audioPlayerClear.setCachedList(mutableListOf())
                audioPlayerClear.setCachedIndex(0)
            }
        }

        //设置音频类型
        call.argument<String>("audioType")?.apply {
            // The type is read later by onPlayerStateChanged, which reports play actions only when
            // it is "news".
            FloatViewManager.audioType = this
        }

        //设置倍速
        if (call.hasArgument("isSelectPlaySpeed")) {
            // With isSelectPlaySpeed true, the speed picker float is shown and any playSpeed is
            // ignored. With false, playSpeed is applied.
            call.argument<Boolean>("isSelectPlaySpeed")?.let {
                if (it) {
                    FloatViewManager.showSpeedFloat(activity)
                    FloatViewManager.showFloat()
                } else {
                    call.argument<Double>("playSpeed")?.let {
                        SingletonAudioPlayer.getPlayer().setPlaySpeed(it.toFloat())
                    }
                }
            }

        } else if (call.hasArgument("playSpeed")) {
            // playSpeed alone also applies the speed, converted from Double to Float, for example
            // 1.5 becomes 1.5f.
            call.argument<Double>("playSpeed")?.apply {
                SingletonAudioPlayer.getPlayer().setPlaySpeed(this.toFloat())
            }
        }

        //播放器典型操作
        call.argument<String>("state")?.apply {
            // Unknown state strings are ignored.
            when (this) {
                "pause" -> {
                    audioPlayer.getPlayer().pause()
                }

                "play" -> {
                    audioPlayer.getPlayer().play()
                }

                "stop" -> {
                    audioPlayer.getPlayer().stop()
                }
            }
        }
        //浮窗操作
        call.argument<String>("floatWindowType")?.apply {
            // remove pauses and hides the float, show needs the overlay permission, and hide only
            // hides. The first and last act only once the player cache is ready.
            when (this) {
                "remove" -> {
                    val tempAudioPlayer = SingletonAudioPlayer.Companion
                    if (tempAudioPlayer.isCacheReady()) {
                        tempAudioPlayer.getPlayer().pause()
                        AudioFloatView.getInstance(activity).hide()
                    }
                }

                "show" -> {
                    if (!FloatWindowPermissions.hasPermission(activity)) {
                        // Once the user has refused through FloatWindowPermissionListener, later
                        // show requests no longer prompt.
                        if (!SingletonAudioPlayer.isFloatPermissionRefused()) {
                            FloatWindowPermissions.requestPermission(activity,
                                StringResources.getString(R.string.hmas_not_grant_float_window_permission_turn_it_on_and_try_again),
                                FloatWindowPermissionListener(activity))
                        }

                    } else {
                        val audioTemp = SingletonAudioPlayer.Companion

                        if (audioTemp.isCacheReady() && audioTemp.getLastState() != -1 && audioTemp.getLastState() != 4 && audioTemp.getLastState() != 0) {
                            // 播放器处于有效状态时显示浮窗
                            FloatViewManager.showAudioFloat(activity)
                            AudioFloatView.getInstance(activity).show()
                            AudioFloatView.getInstance(activity).updateState(audioTemp.getLastState())
                        }
                    }
                }

                "hide" -> {
                    if (SingletonAudioPlayer.isCacheReady()) {
                        AudioFloatView.getInstance(activity).hide()
                    }
                }

                else -> {}
            }
        }

        result.success("over init playAudio")
    }

    /**
     * Pushes the playback position to Flutter, and the total length once for each new resource,
     * both in whole seconds.
     */
    private fun reportAudioPlayTime(
        currentTime: Long,
        duration: Long,
        bufferedPercentage: Int
    ) {

        // Integer division drops the milliseconds, so 65432 ms is sent as 65.
        val currentTimeMap =
            HashMap<String, String>().apply {
                put(
                    "data",
                    Gson().toJson(mapOf("currentTime" to currentTime / 1000))
                )
            }

        FlutterChannelManager.invokeMethod("sendAudioPlayData", currentTimeMap)
        // 换资源时 明确更新总时长
        if (duration > 1 && duration != SingletonAudioPlayer.eventTotalTime) {
            // Sent only when the duration is above 1 ms and differs from the last one sent. Since
            // onPlayerStateChanged resets the stored value to -1 on states 0 and 2, the total is
            // sent again after those states.
            val originTotalTimeMap =
                HashMap<String, String>().apply {
                    put(
                        "data",
                        Gson().toJson(mapOf("totalTime" to duration / 1000))
                    )
                }

            FlutterChannelManager.invokeMethod("sendAudioPlayData", originTotalTimeMap)
            SingletonAudioPlayer.eventTotalTime = duration
        }
    }

    /**
     * Forwards player state codes to Flutter as "sendAudioPlayData" messages; nothing is sent
     * before the player cache is ready.
     */
    private fun onPlayerStateChanged(state: Int) {
        val singlePlayer = SingletonAudioPlayer.Companion
        if (singlePlayer.isCacheReady()) {
            // The stored state is what getPlayAudioData reports and what the float-window show
            // checks compare against.
            singlePlayer.setLastState(state)

            // 4 is reported as "stop".
            if (state == 4) {
                val stopStatePlayMap =
                    HashMap<String, String>().apply {
                        put(
                            "data",
                            Gson().toJson(mapOf("state" to "stop"))
                        )
                    }

                FlutterChannelManager.invokeMethod("sendAudioPlayData", stopStatePlayMap)
            }

            when (state) {
                // 1 and 3 are reported as "play".
                1, 3 -> {
                    val playingStatePlayMap =
                        HashMap<String, String>().apply {
                            put(
                                "data",
                                Gson().toJson(mapOf("state" to "play"))
                            )
                        }

                    FlutterChannelManager.invokeMethod("sendAudioPlayData", playingStatePlayMap)
                }


                0, 2 -> {
                    // For 0, when a total is known it is first sent as currentTime, so Flutter
                    // shows the end position. For example, a total of 180000 ms is sent as 180.
                    if (state == 0 && singlePlayer.eventTotalTime != -1L) {
                        val originTotalTimeMap =
                            HashMap<String, String>().apply {
                                put(
                                    "data",
                                    Gson().toJson(mapOf("currentTime" to singlePlayer.eventTotalTime / 1000))
                                )
                            }

                        FlutterChannelManager.invokeMethod("sendAudioPlayData", originTotalTimeMap)
                    }

                    // Resetting to -1 makes the next progress report resend the total.
                    singlePlayer.eventTotalTime = -1L

                    val endStatePlayMap =
                        HashMap<String, String>().apply {
                            put(
                                "data",
                                Gson().toJson(mapOf("state" to "pause"))
                            )
                        }

                    FlutterChannelManager.invokeMethod("sendAudioPlayData", endStatePlayMap)

                }

                // 5 asks Flutter to move to the next item and then reports "end". With a cached
                // index of 2, changePlayData carries index 3.
                5 -> {
                    val changeAudioPlayMap =
                        HashMap<String, Any?>().apply {
                            put(
                                "changePlayData",
                                mapOf("index" to (singlePlayer.getCachedIndex() + 1))
                            )
                        }

                    // Serialized while the map still holds only changePlayData, so "data" is
                    // {"changePlayData":{"index":3}} and the map sent carries both keys.
                    changeAudioPlayMap["data"] = JsonUtil.toJson(changeAudioPlayMap)
                    LogUtil.log(logTag, "------------>${changeAudioPlayMap["data"]}")

                    FlutterChannelManager.invokeMethod("sendAudioPlayData", changeAudioPlayMap)

                    val changeAudioStatePlayMap =
                        HashMap<String, Any?>().apply {
                            put(
                                "data",
                                JsonUtil.toJson(mapOf("state" to "end"))
                            )
                        }

                    LogUtil.log(logTag, "------------>${changeAudioStatePlayMap["data"]}")
                    FlutterChannelManager.invokeMethod("sendAudioPlayData", changeAudioStatePlayMap)

                }

                else -> {}
            }

            // Cached-list lookups by index can throw; the catch keeps a failed report from
            // breaking state forwarding.
            try {
                // For "news" audio, state 3 reports "readyToPlay" and state 5 reports "end", each
                // with the current raw item from the cached list.
                if (FloatViewManager.audioType == "news") {
                    when (state) {
                        3 -> {
                            val request = mutableMapOf<String, Any?>()
                            request["state"] = "readyToPlay"
                            request["data"] =
                                singlePlayer.getCachedList()[singlePlayer.getCachedIndex()]
                            val requestData = JsonUtil.toJson(request)
                            CommonMethods.reportAudioAction(requestData) {
                                LogUtil.logMessage("-------Jun----audioActionReport-----readyToPlay-------->$requestData")
                            }
                        }

                        5 -> {
                            val request = mutableMapOf<String, Any?>()
                            request["state"] = "end"
                            request["data"] =
                                singlePlayer.getCachedList()[singlePlayer.getCachedIndex()]
                            val requestData = JsonUtil.toJson(request)
                            CommonMethods.reportAudioAction(requestData) {
                                LogUtil.logMessage("--------Jun--audioActionReport-----end-------->$requestData")
                            }

                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Replies with whatever SystemUtil.setNightMode returns, or null when "followSystem" is
     * missing.
     */
    private fun handleDarkModeFollowSystem(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        LogUtil.log(logTag, "setDarkModeFollowSystem")
        result.success(
            call.argument<Int>("followSystem")?.let {
                SystemUtil.setNightMode(it)
            }
        )
    }

    private fun handleMockJsonData(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        LogUtil.log(logTag, "getMockJsonData" + call.arguments)
        result.success("")
    }

    private fun handleDynamicConfig(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        // Replies {"isExamining":"<value>"}, using 0 when no dynamic config has loaded.
        result.success(
            "{\"isExamining\":\"${
                ConfigManager.getDynamicConfig()?.isExamining ?: 0
            }\"}"
        )
    }

    private fun handleAppGrayConfig(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        // When no gray config exists, the reply is the string "null".
        val appGrayConfig = ConfigManager.getGrayConfig()
        result.success(appGrayConfig?.global.toString())
    }

    private fun handleGoToNativeScan(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        CommonMethods.goToNativeScan()
    }

    /**
     * Resolves a bundled image name to a local path. Names starting with "http", null and empty
     * names all get "".
     */
    private fun handleNativeImage(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        LogUtil.log(logTag, "getNativeImage")
        val imgName = call.argument<String>("name")
        if (imgName == null || imgName.startsWith("http")) {
            result.success("")
            return
        }
        if (TextUtils.isEmpty(imgName)) {
            result.success("")
        } else {
            result.success(CommonMethods.getNativeImagePath(imgName))
        }
    }

    /**
     * Applies an alternate launcher icon on the current activity and replies with its result.
     * Without an activity it replies with error code "-1".
     */
    private fun handleAlternateIconsRandom(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        AppManager.instance().currentActivity()?.let { activity ->
            result.success(
                ConfigManager.applyAlternateIcon(activity)
            )
        } ?: result.error("-1", "生成随机图标失败", "获取当前activity失败")
    }

    private fun handleSetTheme(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        LogUtil.log(logTag, "setTheme")
        result.success("")
    }

    /**
     * True only when the last value posted on "tabbar_visible" is View.GONE. With nothing posted,
     * the reply is false.
     */
    private fun handleNativeTabBarHidden(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        LogUtil.log(logTag, "getNativeTabBarHidden")
        val tabBarVisibility = LiveDataBus.liveData("tabbar_visible").value as Int?
        result.success(tabBarVisibility != null && tabBarVisibility == View.GONE)
    }

    /**
     * Posts View.GONE or View.VISIBLE on the same "tabbar_visible" bus that getNativeTabBarHidden
     * reads.
     */
    private fun handleSetNativeTabBarHidden(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        LogUtil.log(logTag, "setNativeTabBarHidden")
        val hidden = call.argument<Boolean>("setTabBarHidden")
        hidden?.let {
            LiveDataBus.liveData("tabbar_visible").post(
                if (hidden) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            )
        }
        // True means a setTabBarHidden value was present and posted.
        result.success(hidden != null)
    }

    private fun handleCheckVersionUpdate(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        val activity = AppManager.instance().currentActivity()

        // The first callback receives the version check result, shows a toast only when already up
        // to date and answers. The second handles failure, replying with the failure text and
        // toasting it.
        CommonMethods.checkVersionUpdate(
            activity,
            { hasNewVersion: Boolean ->
                if (!hasNewVersion) {
                    ToastUtil.show(R.string.hmas_already_the_latest_version)
                }
                result.success("")
            },
            {
                val hmasCheckUpdateFailure =
                    R.string.hmas_check_update_failure
                result.success(
                    StringResources.getString(hmasCheckUpdateFailure)
                )
                ToastUtil.show(hmasCheckUpdateFailure)
            },
        )
    }

    /**
     * Replies false whenever the current page is not a TabBarPage, including when there is none.
     */
    private fun handleCurrentOnTabBar(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        LogUtil.log(logTag, "getCurrentOnTabBar")
        with(AppManager.instance().currentPage()) {
            if (this is TabBarPage) {
                result.success(isOnTabBar())
            } else {
                result.success(false)
            }
        }
    }

    private fun handlePageConfig(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        LogUtil.log(logTag, "getPageConfig    " + call.arguments)
        // Looks up the stored config by the "sign" argument; a missing key replies null.
        result.success(
            ConfigManager.getConfigs()
                .get(call.argument<String>("sign"))
        )
    }

    /**
     * Replies with the current activity's orientation from SystemUtil, or error "-1" when there is
     * no activity.
     */
    private fun handleOrientationType(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        LogUtil.log(logTag, "getOrientationType    " + call.arguments)

        AppManager.instance().currentActivity()?.let {
            result.success(
                SystemUtil.getScreenOrientation(it)
            )
        }
            ?: result.error("-1", "获取当前屏幕选装状态失败", "获取当前activity失败")
    }

    /**
     * Replies with the status bar style as a string, or error "-1" when there is no activity.
     */
    private fun handleStatusBarStyle(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        LogUtil.log(logTag, "getStatusBarStyle    " + call.arguments)

        AppManager.instance().currentActivity()?.let {
            result.success(
                SystemUtil.getStatusBarStyle(it).toString()
            )
        }
            ?: result.error("-1", "获取状态栏ui颜色失败", "获取当前activity失败")
    }

    /**
     * Fetches the location on a background coroutine and switches to the main thread, where
     * Flutter requires Result to be answered. A reply is sent only when the location string is
     * non-empty.
     */
    private fun handleLocationInfo(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        GlobalScope.launch {
            val location = CommonMethods.getLocation()
            if (location.isNotEmpty()) {
                withContext(Dispatchers.Main) {
                    result.success(location)
                }
            }
        }
    }

    /**
     * Reloads the current web view only when its inner view is a DefaultWebView.
     */
    private fun handleWebPageRefresh(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        (WebViewManager.getInstance().currentWebView()
            ?.iWebView as DefaultWebView?)?.reload()
    }

    /**
     * Opens "webLink" in an external app through ACTION_VIEW. Any exception shows a
     * parameter-error toast, whether from a null link, no current activity or no app to handle it.
     */
    private fun handleWebPageBrowserOpen(
        call: MethodCall,
        result: MethodChannel.Result
    ) {

        val webLink = call.argument<String>("webLink")
        try {
            val uri = Uri.parse(webLink)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            AppManager.instance().currentActivity()!!.startActivity(intent)
        } catch (e: Exception) {
            ToastUtil.show(
                R.string.hmas_arouter_parameter_exception
            )
        }
    }

    private fun handleCallJsMethod(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        LogUtil.log(logTag, "callJsMethod： arguments: ${JsonUtil.toJson(call.arguments)}")
        val methodName = call.argument<String>("methodName")

        val methodArguments =
            call.argument<Map<String, Any?>>("arguments")

        // Looked up here only for the log line; the call below fetches it again.
        val iWebView = WebViewManager.getInstance().currentWebView()?.iWebView

        LogUtil.log(logTag, "当前iWebView: $iWebView")

        // Arguments go to JavaScript as one JSON string, and the script's reply is passed to
        // ignoreResult.
        WebViewManager.getInstance().currentWebView()?.iWebView?.callJsMethod(
            methodName,
            JsonUtil.toJson(methodArguments)
        ) {
            ignoreResult(it)
        }
    }

    /**
     * Empty on purpose so JavaScript results can be dropped.
     */
    private fun ignoreResult(event: String?) {}

    private fun handleCallTelephone(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        val phoneNumber = call.argument<String>("phoneNumber")

        CommonMethods.callPhone(
            AppManager.instance().currentActivity(),
            "$phoneNumber"
        )
    }

    /**
     * Shows or hides a loading dialog, or shows a centered toast. The cast requires the call
     * arguments to be a map.
     */
    private fun handleShowToast(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        val arguments = call.arguments as Map<String, Any?>

        // "isShowLoading" takes priority. "1" shows the dialog on the current activity with an
        // empty message, and any other value dismisses it.
        arguments["isShowLoading"]?.let {
            if (it.toString() == "1") {
                val topActivity = AppManager.instance().currentActivity()
                LoadingDialogUtil.attach(topActivity)
                LoadingDialogUtil.setMessage("")
                LoadingDialogUtil.show()
            } else {
                LoadingDialogUtil.dismiss()
            }
        } ?: run {
            // Tips are toasted only when isShowLoading is absent.
            arguments["tips"]?.apply {
                ToastUtils.show(
                    this.toString(),
                    Gravity.CENTER
                )
            }
        }
    }

    /**
     * Builds the share payload from the call arguments and passes it to shareWithCallbacks, which
     * replies.
     */
    private fun handleShareTo(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        AppManager.instance().currentActivity()

        // Platform and content type are stored as enum names. Optional fields are copied only when
        // present, and some are renamed: title becomes shareTitle, brief becomes shareBrief,
        // shareImagePath becomes shareImageAbsPath.
        val shareDataMap = mutableMapOf<String, String>().apply {
            val shareType =
                SharePlatform.from(
                    call.argument("shareType")
                )
            put("shareType", shareType.name)
            val contentType =
                ShareContentType.from(
                    call.argument("contentType")
                )
            put("contentType", contentType.name)
            call.argument<String>("title")?.let { put("shareTitle", it) }
            call.argument<String>("brief")?.let { put("shareBrief", it) }
            call.argument<String>("link")?.let { put("shareLink", it) }
            call.argument<String>("shareImageURL")?.let { put("shareImageURL", it) }
            call.argument<String>("shareImagePath")?.let { put("shareImageAbsPath", it) }
            call.argument<String>("shareImageType")?.let { put("shareImageType", it) }
            call.argument<String>("relatedId")?.let { put("relatedId", it) }
            call.argument<String>("moduleId")?.let { put("moduleId", it) }
            call.argument<String>("siteId")?.let { put("siteId", it) }
        }


        // When the top activity is the transparent Flutter activity, sharing starts after 500 ms;
        // otherwise it starts right away.
        if (AppManager.instance()
                .currentActivity() is HogeFlutterTransparentActivity
        ) {
            DelayTask().postDelayed({
                shareWithCallbacks(shareDataMap, result)
            }, 500L)
        } else {
            shareWithCallbacks(shareDataMap, result)
        }

    }

    /**
     * Runs the share and answers both Flutter and any pending web-view share callbacks with a JSON
     * object of message and shareState.
     */
    private fun shareWithCallbacks(
        shareData: Map<String, String>,
        result: MethodChannel.Result
    ) {
        // The activity is read when this runs, so after the 500 ms delay it may differ from the
        // one at call time.
        val context = AppManager.instance().currentActivity()

        CommonMethods.shareContent(context, shareData, {
            JSONObject().apply {
                put(
                    "message",
                    StringResources.getString(R.string.hmas_share_success)
                )
                put("shareState", "success")
                // Each web callback is nulled after use, so it fires once per share.
                HogeWebViewInitializer.shareToCallback?.onResult(toString())
                HogeWebViewInitializer.shareToCallback = null
                // onShareSuccess gets "1" on success and "0" on failure.
                HogeWebViewInitializer.onShareSuccess?.onResult("1")
                HogeWebViewInitializer.onShareSuccess = null
                result.success(toString())
            }
        }, {
            // Mirrors the success path with the failure message, "failure" state and "0".
            JSONObject().apply {
                put(
                    "message",
                    StringResources.getString(R.string.hmas_share_failure)
                )
                put("shareState", "failure")
                HogeWebViewInitializer.shareToCallback?.onResult(toString())
                HogeWebViewInitializer.shareToCallback = null
                HogeWebViewInitializer.onShareSuccess?.onResult("0")
                HogeWebViewInitializer.onShareSuccess = null
                put("shareState", "failure")
                result.success(toString())
            }
        })
    }

    private fun handleWeChatLogin(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        LogUtil.log(logTag, "getWeChatLogin")
        result.success("")
    }

    /**
     * Replies with the device API level as an integer, for example 33.
     */
    private fun handleAndroidSdkInt(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        result.success(Build.VERSION.SDK_INT)
    }

    private fun handleImageCacheSize(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        // Replies later, once the async size lookup returns, with {"size": value}.
        CommonMethods.getCacheSizeAsync { stringImagesSize ->
            result.success(JSONObject().apply {
                put("size", stringImagesSize)
            }.toString())
        }
    }

    /**
     * "orientation" arrives as a numeric string, such as "1", and is parsed to Int for SystemUtil.
     * Without an activity the reply is error "-1".
     */
    private fun handleSetOrientationType(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        LogUtil.log(logTag, "setOrientationType    " + call.arguments)
        AppManager.instance().currentActivity()?.let { activity ->
            val value = call.argument<String>("orientation")!!
            result.success(
                SystemUtil.setScreenOrientation(activity, Integer.parseInt(value))
            )
        }
            ?: result.error("-1", "设置当前屏幕选装状态失败", "获取当前activity失败")
    }

    /**
     * "statusBarStyle" arrives as a numeric string and is parsed to Int before being applied.
     */
    private fun handleSetStatusBarStyle(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        LogUtil.log(logTag, "setStatusBarStyle    " + call.arguments)
        AppManager.instance().currentActivity()?.let { activity ->
            val value = call.argument<String>("statusBarStyle")!!
            SystemUtil.setStatusBarStyle(
                activity,
                Integer.parseInt(value)
            )
            result.success("")
        }
            ?: result.error("-1", "设置状态栏ui颜色失败", "获取当前activity失败")
    }

    private fun handleClearImageCache(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        // ConfigManager is told about the cleared cache before Flutter gets the callback's value.
        CommonMethods.clearCacheAsync {
            ConfigManager.onImageCacheCleared()

            result.success(it)
        }
    }

    private fun handleThemeImage(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        LogUtil.log(logTag, "getThemeImage")

        result.success("")
    }

    private fun handleAllPageConfig(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        LogUtil.log(logTag, "getAllPageConfig" + call.arguments)
        result.success("")
    }

    /**
     * Answers language queries as JSON with "success":"1" and a "result". An unknown methodName
     * replies "{}".
     */
    private fun handleHmasLanguageInfo(
        call: MethodCall,
        result: MethodChannel.Result
    ) {

        val methodName = call.argument<String>("methodName")
        val arguments =
            call.argument<Map<String, Any?>>("arguments")

        JSONObject().apply {

            when (methodName) {
                "getLanguageMap" -> {
                    // A missing languageCode is passed on as "".
                    val languageCode = arguments?.get("languageCode") as String? ?: ""
                    put("success", "1")
                    put(
                        "result",
                        LanguageManager.getLanguageMap(
                            BaseApplication.instance,
                            languageCode
                        )
                    )
                }

                "getSystemLanguage" -> {
                    put("success", "1")
                    put(
                        "result",
                        LanguageManager.getSystemLanguage()
                    )
                }
            }

            LogUtil.logDetail(logTag, "获取多语言相关信息 $this")
            result.success(toString())
        }

    }

    /**
     * Replies with ConfigManager's request headers serialized to JSON.
     */
    private fun handleHmasHeaders(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        LogUtil.log(logTag, "getHMASHeaders")
        result.success(JsonUtil.toJson(ConfigManager.buildRequestHeaders()))
    }

    /**
     * Maps each requested font file name to a local font path, keyed by the text before the first
     * dot, so "Roboto.ttf" is keyed "Roboto". Missing names reply "{}".
     */
    private fun handleFontPath(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        LogUtil.log(logTag, "getFontPath")
        LogUtil.log(logTag, "getFontPath： " + call.arguments)
        val jsonObject = JSONObject()
        (call.argument<List<String>>("names"))?.let { names ->
            for (name in names) {
                val fontPath =
                    CommonMethods.getFontFilePath(
                        CommonMethods.getFontName(name)
                    )
                jsonObject.put(name.split(".")[0], fontPath)
            }
        }
        result.success(jsonObject.toString())
    }

    /**
     * Replies with the theme config and the theme's image folder, formed by appending the
     * separator and "image" to the current theme path, for example "/x/theme" becomes
     * "/x/theme/image".
     */
    private fun handleThemeResource(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        LogUtil.log(logTag, "getThemeResource ")
        val map = HashMap<String, Any?>()
        map["config"] =
            ConfigManager.getThemeConfig()

        val imagesThemeDir =
            ConfigManager.getCurrentThemePath()

        map["imagePath"] = imagesThemeDir!! + File.separator + "image"
        val text = JsonUtil.toJson(map)
        LogUtil.log(logTag, "getThemeResource $text")
        result.success(JsonUtil.toJson(map))
    }

    /**
     * Turns named Flutter notifications into native state changes; unknown names do nothing.
     */
    private fun handlePostNativeNotification(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        val name = call.argument<String>("name")
        name?.let {
            when (name) {
                "hmas_UserLogout" -> {
                    // Logout posts false and login posts true on the shared login-state LiveData.
                    ConfigManager.loginStateData()
                        .post(false)
                }

                "hmas_GetUserInfoOnLogin" -> {
                    ConfigManager.loginStateData()
                        .post(true)
                }

                "hmas_ChangeLanguage" -> {
                    // The current language is saved under "hmas_savedCurrentLanguage" and then
                    // applied to the current activity, in that order.
                    val currentLanguage =
                        CommonMethods.getSavedCurrentLanguage()
                    PreferenceStore.save(
                        PreferenceItem(
                            "hmas_savedCurrentLanguage", null, null, null,
                            currentLanguage,
                            null, null
                        )
                    ).also {
                        LanguageManager
                            .applyLanguage(
                                AppManager.instance()
                                    .currentActivity()
                            )
                    }
                }
            }
        }
    }
}
