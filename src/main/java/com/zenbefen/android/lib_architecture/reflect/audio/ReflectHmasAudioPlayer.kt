/*
 * Connects Flutter method-channel calls to a shared audio player and its floating window, and
 * sends player events back to Flutter. Each override reads named arguments from the MethodCall and
 * acts on AudioPlayerManager and its cached fields (cachedState, cachedIndex, cachedList,
 * cachedTotal, cachedKey). It then answers the Result with a fixed string, or with a JSON snapshot
 * in getPlayAudioData. setPlayData creates the player when none exists and installs the progress,
 * state and track-change listeners. Those listeners push events through
 * sendEventMessageByFlutterChannel on the main thread. The other calls use getInstance() without
 * checking hasInstance() first, except where noted.
 */
package com.zenbefen.android.lib_architecture.reflect.audio

import android.os.Build
import com.google.gson.Gson
import com.zenbefen.android.lib_architecture.base.BaseMvvmActivity
import com.zenbefen.android.lib_hogeview.view.audio.AudioPlayerManager
import com.zenbefen.android.lib_hogeview.view.audio.bean.Audio
import unnamed.CommonMethods
import unnamed.FlutterBoostHost
import unnamed.FloatPermissionHelper
import unnamed.FloatViewManager
import unnamed.FloatWindowController
import unnamed.JsonUtil
import unnamed.LogUtil
import unnamed.ServiceRegistry
import unnamed.MainThreadExecutor
import unnamed.OnMusicChangeListener
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * The only state held here is musicChangeListener; playback state is kept in AudioPlayerManager's
 * cached fields, which every method reads or writes.
 */
class ReflectHmasAudioPlayer : IHmasAudioPlayer {
    /**
     * Used as the log tag by the state listener and the playlist building in setPlayData.
     */
    val TAG = "ReflectHmasAudioPlayer"
    /**
     * Keeps the track-change listener added by the latest setPlayData, so the next setPlayData can
     * remove it before adding a new one.
     */
    private var musicChangeListener: OnMusicChangeListener? = null

    /**
     * Handles the floatWindowType values "show", "hide" and "remove". A missing or unknown value
     * changes nothing, but the call is still answered.
     */
    override fun setAudioFloatWindowType(call: MethodCall, result: MethodChannel.Result) {
        // The current activity is used both for the overlay permission check and to look up the
        // FloatWindowController.
        val activity = FlutterBoostHost.getInstance().currentActivity

        call.argument<String>("floatWindowType")?.let {
            when (it) {
                "show" -> {
                    // Without overlay permission, the dialog appears only while isCacheReady is
                    // false. Once the user refuses, isCacheReady becomes true, and later "show"
                    // calls without permission do nothing.
                    if (!FloatPermissionHelper.checkPermission(activity)) {
                        if (!AudioPlayerManager.isCacheReady) {
                            FloatPermissionHelper.showPermissionDialog(
                                activity,
                                "您的手机没有授予悬浮窗权限，请开启后再试",
                                object : FloatPermissionHelper.Callback {
                                    override fun confirmSetting() {
                                        // The permission screen is requested only on API 23 (M)
                                        // and above. On older devices, confirming the dialog does
                                        // nothing.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            FloatPermissionHelper.requestPermission(activity)
                                        }
                                    }

                                    override fun confirmRefuse() {
                                        AudioPlayerManager.isCacheReady = true
                                    }

                                    // Choosing to wait leaves isCacheReady as it is, so the next
                                    // "show" without permission shows the dialog again.
                                    override fun confirmWaiting() {
                                    }
                                })
                        }
                    } else {
                        // cachedState holds the last state code from the secondary listener set in
                        // setPlayData. The float is shown only for states other than -1 (none
                        // received yet), 0 (reported as "pause") and 4 (reported as "stop").
                        if (AudioPlayerManager.hasInstance() &&
                            AudioPlayerManager.cachedState != -1 &&
                            AudioPlayerManager.cachedState != 4 &&
                            AudioPlayerManager.cachedState != 0
                        ) {
                            // The float is shown first and then updated with cachedState, so the
                            // window starts in the same play state the player last reported.
                            FloatViewManager.showAudioFloat(activity)
                            FloatWindowController.get(activity)?.show()
                            FloatWindowController.get(activity)
                                ?.update(AudioPlayerManager.cachedState)
                        }

                    }
                }
                "hide" -> {
                    // With no player instance there is nothing to hide, so the call is skipped.
                    if (AudioPlayerManager.hasInstance()) {
                        FloatWindowController.get(activity)?.hide()
                    }
                }
                "remove" -> {
                    if (AudioPlayerManager.hasInstance()) {
                        // "remove" pauses and hides, but the player and its playlist are kept. A
                        // later setPlayData therefore finds the instance and does not init again.
                        AudioPlayerManager.getInstance().pause()

                        FloatWindowController.get(activity)?.hide()
                    }
                }

            }

        }
        // Every method except getPlayAudioData replies with this same string, whatever the branch
        // taken.
        result.success("over init playAudio")
    }

    /**
     * Either opens the speed picker or sets a numeric speed. A call with neither key changes
     * nothing.
     */
    override fun setAudioPlaySpeed(call: MethodCall, result: MethodChannel.Result) {
        val activity = FlutterBoostHost.getInstance().currentActivity

        // 需要选择播放倍数时直接弹出倍速选择框
        call.let {
            // The "isSelectPlaySpeed" branch is taken only when the call has that key. If it is
            // true, the speed picker is shown. If it is false, playSpeed is read, as in the other
            // branch, as the Double that the channel hands over.
            if (it.hasArgument("isSelectPlaySpeed")) {
                call.argument<Boolean>("isSelectPlaySpeed")?.let { isSelectPlaySpeed ->
                    if (isSelectPlaySpeed) {

                        // Both calls are made in this order: the speed float is set up for the
                        // activity, then the float is shown.
                        FloatViewManager.showSpeedFloat(activity)
                        FloatViewManager.showFloat()
                    } else {
                        // For example, playSpeed 1.5 becomes setPlaySpeed(1.5f). A missing
                        // playSpeed leaves the speed unchanged.
                        val speed = call.argument<Double>("playSpeed")
                        speed?.let {
                            AudioPlayerManager.getInstance().setPlaySpeed(speed.toFloat())
                        }
                    }
                }

            } else if (it.hasArgument("playSpeed")) {
                // Without the isSelectPlaySpeed key, playSpeed alone sets the speed directly.
                call.argument<Double>("playSpeed")?.let { speed ->
                    AudioPlayerManager.getInstance().setPlaySpeed(speed.toFloat())
                }

            }
        }
        result.success("over init playAudio")
    }

    override fun setPlayIndex(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        // Only cachedIndex is recorded and the current track is not changed. The value is read
        // later by the replay branch of setPlayData, the state-5 report and getPlayAudioData.
        call.argument<Int>("index")?.let {
            AudioPlayerManager.cachedIndex = it
        }
        result.success("over init playAudio")
    }

    /**
     * "stop" is mapped to reset(), not stop(). Other state strings are ignored.
     */
    override fun setAudioPlayState(call: MethodCall, result: MethodChannel.Result) {
        call.argument<String>("state")?.let {
            when (it) {
                "play" -> {
                    AudioPlayerManager.getInstance().play()
                }
                "pause" -> {
                    AudioPlayerManager.getInstance().pause()
                }
                "stop" -> {
                    AudioPlayerManager.getInstance().reset()
                }

            }
        }
        result.success("over init playAudio")
    }

    override fun setAudioSeekTime(call: MethodCall, result: MethodChannel.Result) {
        call.argument<Double>("seekTime")?.let {
            // seekTime arrives in seconds and is turned into whole milliseconds by truncation, so
            // 12.7505 becomes 12750. play() follows, so seeking while paused also starts playback.
            AudioPlayerManager.getInstance().seek((it * 1000).toInt())
            AudioPlayerManager.getInstance().play()
        }
        result.success("over init playAudio")
    }

    override fun clearPlayData(call: MethodCall, result: MethodChannel.Result) {
        // Clearing happens only when the value is true. False or a missing key just replies.
        call.argument<Boolean>("clearPlayData")?.let {
            if (it) {
                AudioPlayerManager.getInstance().reset()
                AudioPlayerManager.getInstance().stop()
                // After clearing, the player gets a one-item playlist of empty fields, while
                // cachedList is emptied and cachedIndex returns to 0.
                val audio = Audio()
                audio.id = ""
                audio.title = ""
                audio.url = ""
                audio.indexPic = ""
                audio.channelTitle = ""
                audio.timeStatus = ""
                AudioPlayerManager.getInstance().setPlaylist(listOf(audio))
                // With cachedList empty, getPlayAudioData returns an empty playData. A later
                // index-only setPlayData also fails its index < size check and plays nothing.
                AudioPlayerManager.cachedList = ArrayList()
                AudioPlayerManager.cachedIndex = 0
            }
        }
        result.success("over init playAudio")
    }

    /**
     * Initialises the player if needed, applies optional seek, auto-play and progress settings,
     * and replaces the state and track-change listeners. It then loads a playlist from playData,
     * or rebuilds one from cachedList when only an index is given.
     */
    override fun setPlayData(call: MethodCall, result: MethodChannel.Result) {
        val activity = FlutterBoostHost.getInstance().currentActivity
        // -1 marks that no index argument was given. In that case the replay branch below is
        // skipped and a new playlist starts at 0.
        var index = -1
        val mList = mutableListOf<Audio>()
        // This stays empty unless the call carries playData; the replay branch runs only while it
        // is empty.
        var playData: List<*> = arrayListOf<Any>()
        var channelData: Map<String, Any>? = null

        // With no player yet, a call carrying floatWindowType "remove" or state "pause" returns
        // before init and without answering the Result.
        if (!AudioPlayerManager.hasInstance()) {
            //没有实例化的时候，销毁状态 不处理；
            call.argument<String>("floatWindowType")?.let {
                if (it == "remove") {

                    return

                }
            }
            call.argument<String>("state")?.let {
                if (it == "pause") {

                    return

                }
            }
            (activity as? BaseMvvmActivity<*, *>)?.setOnDialogListener({
                if (AudioPlayerManager.hasInstance() && AudioPlayerManager.cachedState != -1 && AudioPlayerManager.cachedState != 4 && AudioPlayerManager.cachedState != 0) {
                    FloatViewManager.showAudioFloat(activity)
                    FloatWindowController.get(activity)?.show()
                    FloatWindowController.get(activity)
                        ?.update(AudioPlayerManager.cachedState)

                }
            })
            // init must come before every getInstance() call that follows in this method.
            AudioPlayerManager.init(activity)
        }

        // A call without channelData leaves cachedKey from an earlier call in place. channelData
        // without indexpic sets it to null.
        call.argument<Map<String, Any>>("channelData")?.let {
            channelData = it
            if (it.containsKey("indexpic")) {
                AudioPlayerManager.cachedKey = it["indexpic"].toString()
            } else {
                AudioPlayerManager.cachedKey = null
            }
        }
        // The seek is applied before any new playlist is set and played further down in this
        // method.
        call.argument<Double>("seekTime")?.let {
            AudioPlayerManager.getInstance().seek((it * 1000).toInt())
            AudioPlayerManager.getInstance().play()

        }
        call.argument<Boolean>("autoPlayNext")?.let {
            AudioPlayerManager.getInstance().autoPlay = it
        }
        // The progress listener is installed only when the flag is true. False leaves any listener
        // installed earlier in place.
        call.argument<Boolean>("callBackCurrentTime")?.let {
            if (it) {

                //获取时间
                AudioPlayerManager.getInstance()
                    .setProgressListener { position, total, duration ->
                        val currentTimeMap = hashMapOf<String, Any>()

                        // position is in milliseconds and integer division gives whole seconds,
                        // for example 65432 becomes 65.
                        currentTimeMap["data"] = Gson().toJson(mapOf("currentTime" to position / 1000))
                        sendEventMessageByFlutterChannel(
                            "sendAudioPlayData",
                            currentTimeMap
                        )

                        // cachedTotal stores the last total sent, so totalTime goes out only
                        // when the total is above 1 and has changed. For example, 185400 is sent
                        // as 185 once.
                        if (total > 1) {
                            if (total != AudioPlayerManager.cachedTotal) {
                                val map = hashMapOf<String, Any>()
                                map["data"] = Gson().toJson(mapOf("totalTime" to total / 1000))
                                sendEventMessageByFlutterChannel(
                                    "sendAudioPlayData",
                                    map
                                )
                                AudioPlayerManager.cachedTotal = total

                            }

                        }
                    }

            }
        }

        // Each setPlayData replaces this listener. It stores the state in cachedState before
        // reporting, so the float's show logic always sees the latest code.
        AudioPlayerManager.getInstance().setSecondaryListener { state ->
            if (AudioPlayerManager.hasInstance()) {
                AudioPlayerManager.cachedState = state
                // State 4 has no case in the when below, so "stop" is the only message it sends.
                if (state == 4) {
                    val map = hashMapOf<String, Any>()
                    map["data"] = Gson().toJson(mapOf("state" to "stop"))
                    sendEventMessageByFlutterChannel("sendAudioPlayData", map)
                }
                when (state) {
                    //播放完毕
                    5 -> {
                        val map = hashMapOf<String, Any>()
                        // cachedIndex + 1 is the index the Flutter side should play next. With
                        // cachedIndex 2 it sends 3. data is serialised after changePlayData is
                        // put, so it carries {"changePlayData":{"index":3}}.
                        map["changePlayData"] = mapOf("index" to AudioPlayerManager.cachedIndex + 1)
                        map["data"] = JsonUtil.toJson(map)
                        LogUtil.debug(TAG, "------------>" + map["data"])

                        sendEventMessageByFlutterChannel("sendAudioPlayData", map)


                        // The "end" state goes out after the changePlayData message, so Flutter
                        // receives the next-index request first.
                        val endStateMap = hashMapOf<String, Any>()
                        endStateMap["data"] = JsonUtil.toJson(mapOf("state" to "end"))
                        LogUtil.debug(TAG, "------------>" + endStateMap["data"])
                        sendEventMessageByFlutterChannel("sendAudioPlayData", endStateMap)


                    }
                    //取消播放 =暂停播放
                    2,
                    0 -> {
                        // Only state 0 reports a final currentTime, the player's position, and only
                        // once progress has been reported (cachedTotal holds the total sent).
                        // Both 0 and 2 then reset it to -1, so the next progress tick sends
                        // totalTime again.
                        if (state == 0 && AudioPlayerManager.cachedTotal != -1L) {
                            val pauseMap = hashMapOf<String, Any>()
                            pauseMap["data"] = Gson().toJson(
                                mapOf("currentTime" to AudioPlayerManager.getInstance().getCurrentPosition() / 1000)
                            )
                            sendEventMessageByFlutterChannel(
                                "sendAudioPlayData",
                                pauseMap
                            )
                        }
                        //清空时间
                        val map = hashMapOf<String, Any>()
                        AudioPlayerManager.cachedTotal = -1L
                        map["data"] = Gson().toJson(mapOf("state" to "pause"))
                        sendEventMessageByFlutterChannel("sendAudioPlayData", map)

                    }
                    //开启播放
                    3,
                    1 -> {
                        // States 1 and 3 are both reported to Flutter as "play".
                        val map = hashMapOf<String, Any>()
                        map["data"] = Gson().toJson(mapOf("state" to "play"))
                        sendEventMessageByFlutterChannel("sendAudioPlayData", map)

                    }

                }

                //特殊处理事件上报
                try {
                    // Reports are made only while audioType, set by the latest setPlayData, is
                    // "news". If cachedIndex falls outside cachedList, the lookup throws, the
                    // catch below prints it, and the report is skipped.
                    if (FloatViewManager.audioType == "news") {
                        when (state) {
                            //播放完毕
                            5 -> {
                                val audioActionReportMap = hashMapOf<String, Any>()
                                audioActionReportMap["state"] = "end"
                                // The report carries the raw item map from playData, not the built
                                // Audio.
                                audioActionReportMap["data"] = AudioPlayerManager.cachedList[AudioPlayerManager.cachedIndex]

                                val audioActionReport = JsonUtil.toJson(audioActionReportMap)
                                CommonMethods.reportAudioAction(audioActionReport) {
                                    LogUtil.debug("--------Max--audioActionReport-----end-------->$audioActionReport")
                                }

                            }
                            //就绪播放
                            3 -> {
                                val audioActionReportMap = hashMapOf<String, Any>()
                                audioActionReportMap["state"] = "readyToPlay"
                                audioActionReportMap["data"] = AudioPlayerManager.cachedList[AudioPlayerManager.cachedIndex]
                                val audioActionReport = JsonUtil.toJson(audioActionReportMap)
                                CommonMethods.reportAudioAction(audioActionReport) {
                                    LogUtil.debug("-------Max----audioActionReport-----readyToPlay-------->$audioActionReport")
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }


            }

        }
        // The listener of the last setPlayData is replaced, so one listener follows the tracks.
        musicChangeListener?.let { AudioPlayerManager.getInstance().removeMusicChangeListener(it) }
        musicChangeListener = OnMusicChangeListener { newPosition, oldPosition ->
            LogUtil.debug("music change newPosition$newPosition oldposition$oldPosition")
            // cachedIndex follows track changes, so the state-5 report and getPlayAudioData use
            // the track actually playing.
            index = newPosition
            AudioPlayerManager.cachedIndex = newPosition

        }
        AudioPlayerManager.getInstance().addMusicChangeListener(musicChangeListener!!)
        // An index argument overrides any index set by a track change so far in this call.
        call.argument<Int>("index")?.let {
            index = it
            AudioPlayerManager.cachedIndex = it
        }
        call.argument<List<Any?>>("playData")?.let {
            playData = it
            // cachedList keeps every non-null entry, but only Map entries become playlist items.
            // If non-map entries are present, positions in cachedList and in the player's playlist
            // can differ.
            AudioPlayerManager.cachedList = it.filterNotNull()
            it.forEach {
                if (it is Map<*, *>) {
                    val audio = Audio()
                    audio.id = it["id"].toString()
                    audio.title = it["title"].toString()
                    audio.url = it["m3u8"].toString()
                    // A channel indexpic stored in cachedKey replaces every item's own picture. It
                    // persists across calls until another channelData sets or clears it.
                    // Missing keys in the item map become the text "null".
                    audio.indexPic = AudioPlayerManager.cachedKey ?: it["indexpic"].toString()
                    // Without time_status, the Audio keeps its default timeStatus.
                    it["time_status"]?.let { time_status ->
                        audio.timeStatus = time_status.toString()
                    }
                    // The channel title from this call's channelData is copied onto every item.
                    // Without channelData, channelTitle keeps its default.
                    channelData?.let {
                        LogUtil.debug(TAG, "Max---status--->" + it["status"])
                        LogUtil.debug(TAG, "Max---title--->" + it["title"])
                        it["title"]?.let {
                            audio.channelTitle = it.toString()
                        }

                    }
                    mList.add(audio)
                }
            }
            // When no index was given, -1 is raised to 0, so the first item plays.
            AudioPlayerManager.getInstance().setPlaylist(mList)
            AudioPlayerManager.getInstance()
                .playIndex(index.coerceAtLeast(0))
        }
        // Handles an index without playData, replaying the cached list. For example, with 5 cached
        // items, index 2 rebuilds the playlist and plays item 2, while index 5 does nothing.
        if (index != -1) {
            //直接播放index
            if (index < AudioPlayerManager.cachedList.size && playData.isEmpty()) {
                AudioPlayerManager.cachedIndex = index
                // Items are built the same way as from playData above, using cachedKey and this
                // call's channelData. mList is still empty here because no playData was given.
                AudioPlayerManager.cachedList.forEach {
                    if (it is Map<*, *>) {
                        val audio = Audio()
                        audio.id = it["id"].toString()
                        audio.title = it["title"].toString()
                        audio.url = it["m3u8"].toString()
                        audio.indexPic = AudioPlayerManager.cachedKey ?: it["indexpic"].toString()
                        it["time_status"]?.let { time_status ->
                            audio.timeStatus = time_status.toString()
                        }
                        channelData?.let {
                            LogUtil.debug(TAG, "Max---status--->" + it["status"])
                            LogUtil.debug(TAG, "Max---title--->" + it["title"])
                            it["title"]?.let {
                                audio.channelTitle = it.toString()
                            }

                        }
                        mList.add(audio)
                    }
                }
                AudioPlayerManager.getInstance().setPlaylist(mList)
                AudioPlayerManager.getInstance().playIndex(index)
            }

        }


        // The stored audioType is read by the state listener when each event occurs, so "news"
        // reporting applies only to events after this call.
        call.argument<String>("audioType")?.let {
            FloatViewManager.audioType = it
        }
        result.success("over init playAudio")

    }


    /**
     * Returns a JSON snapshot of the current item id, the cached raw list, index, speed and
     * playing flag. With no player, it returns a fixed string instead.
     */
    override fun getPlayAudioData(call: MethodCall, result: MethodChannel.Result) {
        if (AudioPlayerManager.hasInstance()) {
            val map = mutableMapOf<String, Any>()
            val current = AudioPlayerManager.getInstance()
                .getMusic(if (AudioPlayerManager.cachedIndex == 0) 0 else AudioPlayerManager.cachedIndex)
            map["id"] = "${current?.id}"
            map["playData"] = AudioPlayerManager.cachedList
            map["index"] = AudioPlayerManager.cachedIndex
            map["playSpeed"] = AudioPlayerManager.getInstance().getPlaySpeed()
            map["playState"] = AudioPlayerManager.getInstance().isPlaying()
            result.success(JsonUtil.toJson(map))
        } else {
            result.success("over init getPlayAudioData")
        }
    }


    /**
     * Looks up the declared method sendEventMessage(String, Map) on ServiceRegistry and allows
     * access to it even when it is not public. It then invokes it with a null receiver, which
     * works only for a static method. The whole call runs inside MainThreadExecutor, so listener
     * callbacks from any thread deliver events on the main thread. The method is looked up again
     * for every event. A lookup or invoke failure throws inside the posted task, not to the
     * caller.
     */
    private fun sendEventMessageByFlutterChannel(eventName: String, map: Map<String, Any>) {
        MainThreadExecutor.execute {
            val method = ServiceRegistry::class.java.getDeclaredMethod(
                "sendEventMessage",
                String::class.java,
                Map::class.java
            )
            method.isAccessible = true
            method.invoke(null, eventName, map)
        }

    }

}
