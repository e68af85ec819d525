/*
 * Exposes a native video player as the "videoPlayer" HooSDK component. initComponentHostView
 * builds a RelativeLayout holding a VideoPlayerView sized to the parent. The uni-app props store
 * the url and the autoPlay, live and vertical flags, while JS methods and activity lifecycle
 * callbacks forward to the player. startPlay does nothing until the host view exists. It is re-run
 * only by the url and autoPlay props, each time giving the player a new PlayBean built from the
 * current fields.
 */
package com.zenbefen.android.comp_hooapp

import android.content.Context
import android.text.TextUtils
import android.widget.RelativeLayout
import com.zenbefen.android.lib_hogeview.view.player.BaseVideoPlayer
import com.zenbefen.hoosdk.framework.HooComponent
import com.taobao.weex.WXSDKInstance
import com.taobao.weex.bridge.JSCallback
import com.taobao.weex.ui.action.BasicComponentData
import com.taobao.weex.ui.component.WXVContainer
import io.dcloud.feature.uniapp.annotation.UniJSMethod
import io.dcloud.feature.uniapp.ui.component.UniComponentProp
import org.json.JSONException
import org.json.JSONObject
import unnamed.BackStatus
import unnamed.Logger
import unnamed.PlayBean
import unnamed.VideoPlayerView

class HooVideoPlayer(
    wxSdkInstance: WXSDKInstance,
    wxvContainer: WXVContainer<*>,
    isLazy: Boolean,
    basicComponentData: BasicComponentData<*>
) : HooComponent<RelativeLayout>(wxSdkInstance, wxvContainer, isLazy, basicComponentData) {
    private val TAG = "HooVideoPlayer"
    private var context:Context ?=null
    private var videoPlayer:BaseVideoPlayer?=null
    private var sourceUrl:String?=null
    private var autoPlay = false
    private var isLive = false
    private var isVertical = false
    private lateinit var videoContainer: RelativeLayout;
    /**
     * "1" and any text starting with "true" in any case count as true, e.g. "TRUE" or "trueX";
     * "0", "yes", "false" and empty strings give false.
     */
    private fun parseBoolean(data: String): Boolean {
        if (TextUtils.isEmpty(data)) {
            return false
        }
        return if (data == "1") {
            true
        } else data.startsWith("true", ignoreCase = true)
    }

    /**
     * Needs both a non-empty url and a created player. Without autoPlay the bean is only set; with
     * it, restartPlay is called as well.
     */
    private fun startPlay() {
        if (TextUtils.isEmpty(this.sourceUrl)) {
            return
        }

        val videoPlayer = videoPlayer
        if (videoPlayer != null) {
            val playBean = PlayBean(this.sourceUrl!!)
            playBean.setLive(this.isLive)
            playBean.setVertical(this.isVertical)
            videoPlayer.setPlayBean(playBean)
            if (this.autoPlay) {
                videoPlayer.restartPlay()
            }
        }
    }

    @UniComponentProp(name = "autoPlay")
    fun autoPlay(auto: String) {
        Logger.instance.debug(TAG, "[autoPlay] ：$auto")
        this.autoPlay = parseBoolean(auto)
        startPlay()
    }

    @UniJSMethod
    fun getCurrentPosition(callback: JSCallback?) {
        try {
            val result = JSONObject()
            val videoPlayer = videoPlayer
            // The position is stored under the key "duration". With no player the value is null,
            // which org.json treats as removing the key, so the callback gets {}.
            // invokeAndKeepAlive leaves the callback usable for later calls.
            result.put("duration", videoPlayer?.currentPosition)
            callback!!.invokeAndKeepAlive(result.toString())
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    @UniComponentProp(name = "isLive")
    fun isLive(live: String) {
        Logger.instance.debug(TAG, "[isLive] ：$live")
        // The flag is kept for the next PlayBean and also pushed at once to an existing player;
        // isVerticalVideo below works the same way.
        isLive = parseBoolean(live)
        if (videoPlayer != null) {
            videoPlayer!!.setIsLive(isLive)
        }
    }

    @UniComponentProp(name = "isVerticalVideo")
    fun isVerticalVideo(isVerticalVideo: String) {
        Logger.instance.debug(TAG, "[isVerticalVideo] ：$isVerticalVideo")
        isVertical = parseBoolean(isVerticalVideo)
        if (videoPlayer != null) {
            videoPlayer!!.setIsVertical(isVertical)
        }
    }

    override fun onActivityDestroy() {
        super.onActivityDestroy()
        videoDestory()
    }

    override fun onActivityPause() {
        super.onActivityPause()
        pause()
    }

    override fun onActivityResume() {
        super.onActivityResume()
        resume()
    }

    @UniJSMethod
    fun pause() {
        Logger.instance.debug(TAG, "[pause]")
        if (videoPlayer != null) {
            // Pause goes through the player's playing-state tap handler, and resume below goes
            // through its paused-state one.
            videoPlayer!!.onPlayingTap()
        }
    }

    @UniJSMethod
    fun resume() {
        Logger.instance.debug(TAG, "[resume]")
        if (videoPlayer != null) {
            videoPlayer!!.onPausedTap()
        }
    }

    @UniJSMethod
    fun seekTo(data: Long) {
        Logger.instance.debug(TAG, "[seekTo] ：$data")
        if (videoPlayer != null) {
            videoPlayer!!.seekTo(data)
        }
    }

    @UniComponentProp(name = "url")
    fun setSourceUrl(url: String) {
        Logger.instance.debug(TAG, "[setSourceUrl] ：$url")
        sourceUrl = url
        startPlay()
    }

    @UniJSMethod
    fun videoDestory() {
        Logger.instance.debug(TAG, "[videoDestroy]")
        if (videoPlayer != null) {
            // Also called from onActivityDestroy, so the player is reset when the hosting activity
            // ends.
            videoPlayer!!.reset()
        }
    }

    @UniComponentProp(name = "forceFullScreen")
    fun forceFullScreen(force: String) {
        Logger.instance.debug(TAG, "[forceFullScreen] ：$force")
    }

    @UniComponentProp(name = "radius")
    fun setRadius(radius: String) {
        Logger.instance.debug(TAG, "[setRadius] ：$radius")
    }

    @UniComponentProp(name = "smallPlayer")
    fun setTinyMode(isSmall: String) {
        Logger.instance.debug(TAG, "[smallPlayer] ：$isSmall")
    }

    override fun initComponentHostView(context: Context): RelativeLayout {
        this.context = context
        videoContainer = RelativeLayout(context)
        val videoPlayer = VideoPlayerView(context)
        this.videoPlayer = videoPlayer

        videoPlayer.setBackStatus(BackStatus.HIDDEN)
        // The parent's layout sizes are truncated to Int, e.g. 375.8 becomes 375.
        val width = parent.layoutWidth.toInt()
        val height  = parent.layoutHeight.toInt()

        Logger.instance.info(TAG,"width:$width  height:$height")
        videoContainer.addView(videoPlayer, RelativeLayout.LayoutParams(width,height))
        return videoContainer
    }

}
