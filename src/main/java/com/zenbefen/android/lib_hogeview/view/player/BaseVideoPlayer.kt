/*
 * A FrameLayout video player that inflates its own controls, drives a VideoPlayerIjk through the
 * states kept in playerState, and moves itself between its page layout and a full-screen host.
 * startPlay builds a new player and a new TextureView and registers the view with
 * VideoPlayerController. After that, player callbacks (onPrepared, onCompletion, onError, onInfo,
 * onVideoSizeChanged, setBufferProgress) change the state and refresh the UI. Two java.util.Timer
 * tasks run off the main thread: one reads the position every 300 ms while playing or paused and
 * posts progress updates, and the other hides the controls 2.5 s after they are shown.
 * showFullScreen saves the parent and size before moving the view into fullscreenHost, and
 * showNormalScreen puts it back with them. In full screen, vertical drags adjust volume or
 * brightness depending on the side of the screen, and taps toggle the controls or playback.
 */
package com.zenbefen.android.lib_hogeview.view.player

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.MutableContextWrapper
import android.content.pm.ActivityInfo
import android.text.TextUtils
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.zenbefen.android.lib_hogeview.R
import com.idlefish.flutterboost.containers.FlutterBoostActivity

import java.util.Timer
import java.util.TimerTask

import kotlin.math.abs

import unnamed.BackStatus
import unnamed.DialogContent
import unnamed.EventBus
import unnamed.ImageLoader
import unnamed.Logger
import unnamed.PlayBean
import unnamed.PlayerCallback
import unnamed.PlayerListener
import unnamed.PlayerState
import unnamed.ScaleSize
import unnamed.ScreenMode
import unnamed.SystemUtil
import unnamed.TimeFormatter
import unnamed.ToastUtils
import unnamed.UiVisibleListener
import unnamed.VideoPlayer
import unnamed.VideoPlayerController
import unnamed.VideoPlayerIjk
import unnamed.AdjustHelper
import unnamed.FlutterBoostHost

/**
 *视频播放器 基类
 *当需要使用各种不同状态的播放器的时候，在此基类上继续扩展按钮、状态等即可
 */
open class BaseVideoPlayer(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs), SeekBar.OnSeekBarChangeListener, PlayerCallback {
    /**
     * Starts as the constructor context. showFullScreen replaces it with the parent's context, and
     * orientation, window-flag and controller calls all use this field.
     */
    var mContext: Context = context

    /**
     * Init blocks and property initializers run in declaration order, so initViews runs before any
     * field declared below this block gets its initial value.
     */
    init {
        initViews()
    }

    lateinit var startButton: ImageView
    lateinit var progressLayout: LinearLayout
    lateinit var progressBar: SeekBar
    lateinit var currentTimeTextView: TextView
    lateinit var totalTimeTextView: TextView
    lateinit var actionLock: ImageView

    /**
     * Fed by onTouchEvent; all gesture handling goes through this listener.
     */
    private val gestureListener: GestureListener = GestureListener()
    private val gestureDetector: GestureDetector = GestureDetector(context, gestureListener)
    lateinit var volumeImageView: ImageView
    lateinit var brightnessImageView: ImageView
    lateinit var volumeTextView: TextView
    lateinit var brightnessTextView: TextView
    /**
     * -1 means no seek is pending. onStopTrackingTouch stores the target progress here, and
     * updateProgress ignores lower progress values until playback reaches it.
     */
    private var pendingSeekProgress = -1
    /**
     * Only one progress timer exists at a time, because startProgressTimer cancels the old one
     * first.
     */
    private var progressTimer: Timer? = null
    private var progressTimerTask: ProgressTimerTask? = null
    private var screenWidth = 0
    private var screenHeight = 0
    /**
     * Called with false when controls are hidden and with true when toggleControls shows them.
     */
    var onUiVisibleListener: UiVisibleListener? = null
    private var playerListener: PlayerListener? = null

    /**
     * While true, setControlsVisibility leaves the header and controller untouched, and scroll and
     * double-tap gestures are ignored.
     */
    private var isLocked: Boolean = false

    /**
     * 顶部返回栏展示样式
     * CLOSE:关闭图标，默认
     * BACK：显示返回图标
     * HIDDEN：隐藏顶部栏
     */
    private var backStatus: BackStatus = BackStatus.CLOSE
    /**
     * -1 means not captured. showFullScreen records the size here, showNormalScreen restores it,
     * and updateVideoSize uses the height when it is 0 or more.
     */
    private var savedWidth = -1
    private var savedHeight = -1
    /**
     * Holds this view while in full screen; attach and detach are paired in showFullScreen and
     * showNormalScreen.
     */
    private val fullscreenHost: DialogContent = DialogContent()
    /**
     * Set from onInfo code 10001 and passed to AdjustHelper.applyRotation.
     */
    private var videoRotation: Int = 0

    /**
     * One-shot timer that hides the controls; replaced by each scheduleHideControls call.
     */
    private var hideTimer: Timer? = null
    private var hideTimerTask: HideControlsTask? = null
    /**
     * Replaced by startPlay on every start. It is also the surface listener of the current
     * textureView.
     */
    var videoPlayer: VideoPlayer? = null
    /**
     * Recreated by attachTextureView for each new player.
     */
    var textureView: TextureView? = null

    /**1 表示进度模式，2 表示音量模式，3 表示亮度模式*/
    private var touchMode: Int = 0


    /**
     * 原始尺寸的视频
     */
    private var videoWidth = 0
    /**
     * Together with videoWidth, stays 0 until onVideoSizeChanged; updateVideoSize and
     * setPlayerScale do nothing while either is 0.
     */
    private var videoHeight = 0

    /**
     * 当前的播放状态
     */
    var playerState: PlayerState = PlayerState.STATE_NORMAL

    /**
     * 当前的屏幕模式
     */
    var screen: ScreenMode = ScreenMode.SCREEN_NORMAL

    /**
     * These flags come from setPlayBean or the setters below; setScreenPlay, the gestures and the
     * full-screen code read them.
     */
    private var isVertical = false
    private var isLive = false
    private var isSplashPlay = false

    // 播放的数据源
    private var playBean: PlayBean? = null

    /**
     * A null bean is stored as is and leaves the flags unchanged; togglePlay then shows the
     * empty-URL toast.
     */
    fun setPlayBean(playBean: PlayBean?) {
        this.playBean = playBean
        if (playBean != null) {
            setLivePlay(playBean.isLive)
            setVideoVertical(playBean.isVertical)
            setSplashPlay(playBean.isSplash)
        }
    }

    /**
     * 设置返回按钮状态
     */
    private fun setBackIcon(ce: BackStatus = backStatus) {
        // With the default argument, the icon follows backStatus: HIDDEN hides the button, BACK
        // shows the back icon, and any other value shows the close icon. showHeader passes BACK
        // explicitly, ignoring the field.
        if (ce == BackStatus.HIDDEN) {
            headerActionBack.visibility = View.GONE
        } else {
            headerActionBack.visibility = View.VISIBLE
            if (ce == BackStatus.BACK) {
                headerActionBack.setImageResource(R.drawable.player_icon_back_white)
            } else {
                headerActionBack.setImageResource(R.drawable.player_icon_close_white)
            }
        }
    }

    /**
     * 设置开始/暂停图标
     */
    private fun setPlayIcon(z: Boolean) {
        // true shows the pause icon (while playing); false shows the play icon.
        startButton.setImageResource(if (z) R.drawable.player_icon_pause else R.drawable.player_icon_play)
    }

    /**
     * Inflates getLayoutRes() into this view and binds each child. An overriding layout must
     * contain every id looked up here, because a missing one leaves a null in a non-null lateinit
     * property and the assignment throws.
     */
    fun initViews() {
        val layoutRes: Int = getLayoutRes()
        val view = View.inflate(
            mContext, layoutRes, this
        )
        headerLayout = view.findViewById(R.id.player_header_layout)
        headerActionBack = view.findViewById(R.id.player_header_back)
        headerTitle = view.findViewById(R.id.player_header_title)
        controllerLayout = view.findViewById(R.id.player_controller_layout)
        videoViewLayout = view.findViewById(R.id.video_view_layout)
        actionsLayout = view.findViewById(R.id.player_controller_actions)
        volumeAdjustLayout = view.findViewById(R.id.volume_adjust_layout)
        brightnessAdjustLayout = view.findViewById(R.id.brightness_adjust_layout)
        progressLayout = view.findViewById(R.id.player_progress_layout)
        progressBar = view.findViewById(R.id.player_controller_seekbar)
        currentTimeTextView = view.findViewById(R.id.player_progress_current)
        totalTimeTextView = view.findViewById(R.id.player_progress_total)
        loadingIcon = view.findViewById(R.id.video_player_loading)

        videoPoster = view.findViewById(R.id.video_player_poster)
        startButton = view.findViewById(R.id.player_controller_play)
        volumeImageView = view.findViewById(R.id.iv_volume_adjust)
        brightnessImageView = view.findViewById(R.id.iv_brightness_adjust)
        volumeTextView = view.findViewById(R.id.tv_volume_adjust)
        brightnessTextView = view.findViewById(R.id.tv_brightness_adjust)

        actionLock = view.findViewById(R.id.player_action_lockscreen)

        // The play button, back button and lock button each route to their method; the full-screen
        // button goes through onClick so subclasses overriding onClick receive it.
        startButton.setOnClickListener { v: View? -> this.togglePlay() }
        headerActionBack.setOnClickListener { v: View? -> this.onBackPressed() }
        actionLock.setOnClickListener { v: View? -> this.toggleLock() }
        view.findViewById<View>(R.id.player_action_full_screen).setOnClickListener { v: View? -> this.onClick(v) }
        progressBar.setOnSeekBarChangeListener(this)

        //设置状态
        onViewBound(view)

        // The !! makes construction throw if the context does not resolve to an Activity with a
        // window manager.
        screenWidth = SystemUtil.findActivity(mContext)?.windowManager?.let { SystemUtil.getScreenWidth(it) }!!
        screenHeight = SystemUtil.findActivity(mContext)?.windowManager?.let { SystemUtil.getScreenHeight(it) }!!
    }

    /**
    锁屏
     */
    fun toggleLock() {
        // Unlocking clears the flag before showing controls, so setControlsVisibility can apply
        // the change. Locking hides header and controller before setting the flag, so they end
        // hidden while the lock button stays visible.
        if (isLocked) {
            actionLock.setImageResource(R.drawable.player_icon_unlock)

            //解锁
            isLocked = false
            setControlsVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE)
        } else {
            actionLock.setImageResource(R.drawable.player_icon_lock)

            setControlsVisibility(View.GONE, View.GONE, View.VISIBLE)
            //上锁
            isLocked = true
        }
    }

    /* ---------------------------------- 状态 ----------------------------------  */
    open fun onClick(v: View?) {
        // A null view maps to id 0, which matches no branch.
        when ((v?.id ?: 0)) {
            R.id.player_action_full_screen -> onFullScreenClick()
        }
    }

    /**
     * 播放中或播放完成时切换播放状态
     */
    fun onPlayingTap() {
        // Toggles only while playing or after completion. From completion, togglePlay restarts
        // playback from the start.
        if (playerState === PlayerState.STATE_PLAYING || playerState === PlayerState.STATE_AUTO_COMPLETE) {
            togglePlay()
        }
    }

    /**
     * 未播放或暂停时切换播放状态
     */
    fun onPausedTap() {
        // Toggles only before the first start or while paused.
        if (playerState === PlayerState.STATE_NORMAL || playerState === PlayerState.STATE_PAUSE) {
            togglePlay()
        }
    }

    /**
     * Last position reported to updateProgress; reset to 0 by resetProgressUi.
     */
    private var playPosition: Long = 0

    /**
     * @param progress 播放进度 0~100
     * @param position 当前的播放的进度时间
     * @param duration 视频总时长
     */
    fun updateProgress(progress: Int, position: Long, duration: Long) {
        // Called on the main thread by ProgressTimerTask. progress is a 0 to 100 percentage.
        playPosition = position
        if (pendingSeekProgress != -1) {
            // Example: after seeking to 60, a stale tick reporting 40 returns here with no UI
            // change; a tick reporting 61 clears the pending value. That tick still skips the bar
            // update but refreshes the texts.
            if (pendingSeekProgress > progress) {
                return
            } else {
                pendingSeekProgress = -1
            }
        } else {
            progressBar.progress = progress
        }
        // A zero position leaves the current-time text as it was.
        if (position != 0L) {
            currentTimeTextView.text = TimeFormatter.format(position)
        }
        totalTimeTextView.text = TimeFormatter.format(duration)
    }

    /* ---------------------------------- controller area  ----------------------------------  */
    /**显示顶部栏*/
    open fun showHeader() {
        // Shows the header, controller and lock button, and forces the back icon whatever
        // backStatus is.
        setControlsVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE)
        headerActionBack.visibility = View.VISIBLE
        headerTitle.visibility = View.VISIBLE
        setBackIcon(BackStatus.BACK)
    }

    open fun hideHeader() {
        // The lock button is hidden (GONE) and the title removed, while the header and controller
        // stay visible; the back icon goes back to backStatus.
        setControlsVisibility(View.VISIBLE, View.VISIBLE, View.GONE)
        headerTitle.visibility = GONE
        setBackIcon()
    }

    /* ---------------------------------- player state  ----------------------------------  */
    open fun onStateComplete() {
        // Stops progress polling and pins the bar at 100 with the current time copied from the
        // total, so the UI stays at the end.
        Logger.log("onStateComplete  [" + this.hashCode() + "] ")
        this.playerState = PlayerState.STATE_AUTO_COMPLETE
        cancelProgressTimer()
        setPlayIcon(false)
        progressBar.progress = 100
        currentTimeTextView.text = totalTimeTextView.text
        videoPoster.visibility = VISIBLE

        // Both listener methods are called for the same event.
        playerListener?.onComplete()
        playerListener?.onPlayCompleted()
    }

    fun onStateError(
        what: Int, extra: String?
    ) {
        Logger.log("onStateError  [" + this.hashCode() + "] ")
        this.playerState = PlayerState.STATE_ERROR
        setPlayIcon(false)
        cancelProgressTimer()
        //播放错误监听
        playerListener?.onError(what, extra)
        // A null extra is passed to onPlayError as an empty string.
        playerListener?.onPlayError(what, extra ?: "")
    }

    fun onStateNormal() {
        Logger.log("onStateNormal  [" + this.hashCode() + "] ")
        this.playerState = PlayerState.STATE_NORMAL
        setPlayIcon(false)
        cancelProgressTimer()
        videoPoster.visibility = VISIBLE
    }

    /**
     * The progress timer is restarted rather than stopped, because ProgressTimerTask also updates
     * while paused.
     */
    open fun onStatePause() {
        Logger.log("onStatePause  [" + this.hashCode() + "] ")
        this.playerState = PlayerState.STATE_PAUSE
        setPlayIcon(false)
        startProgressTimer()
    }

    /**
     * Hides loading and poster, starts progress polling and schedules the controls to hide in 2.5
     * s.
     */
    open fun onStatePlaying() {
        Logger.log("onStatePlaying  [" + this.hashCode() + "] ")
        this.playerState = PlayerState.STATE_PLAYING
        loadingIcon.visibility = GONE
        videoPoster.visibility = INVISIBLE
        setPlayIcon(true)
        startProgressTimer()
        scheduleHideControls()
        // Asks the controller to stop other background audio once this player starts.
        VideoPlayerController.getInstance().stopBackgroundAudio()

        playerListener?.onPlaying()
        playerListener?.onPlayStart(true)
        playerListener?.onPlayNext()
    }

    /**
     * startPlay calls this before creating the player, so the progress UI is zeroed before any new
     * tick arrives.
     */
    fun onStatePreparing() {
        Logger.log("onStatePreparing  [" + this.hashCode() + "] ")
        this.playerState = PlayerState.STATE_PREPARING

        if (isSplashPlay) {
            loadingIcon.visibility = VISIBLE
        }

        // The loading icon is shown in every case; for splash playback, setScreenPlay (called
        // later in startPlay) hides it again.
        loadingIcon.visibility = VISIBLE
        setPlayIcon(false)

        resetProgressUi()

        playerListener?.onPreparing()
        playerListener?.onPlayPrepare()
    }

    /* ---------------------------------- player control  ----------------------------------  */
    fun togglePlay() {
        // Without a bean or URL, only a toast is shown and the state is untouched.
        if (playBean == null || TextUtils.isEmpty(playBean!!.url)) {
            ToastUtils.show(com.zenbefen.android.lib_base.R.string.hmas_play_url_is_empty)
        } else {
            // NORMAL and AUTO_COMPLETE start a new player through startPlay; PLAYING pauses; PAUSE
            // resumes. PREPARING, PREPARED, ERROR and any other state do nothing.
            when (this.playerState) {
                PlayerState.STATE_NORMAL -> startPlay()
                PlayerState.STATE_PLAYING -> {
                    videoPlayer?.pause()
                    onStatePause()
                }

                PlayerState.STATE_PAUSE -> {
                    videoPlayer?.start()
                    onStatePlaying()
                }

                PlayerState.STATE_AUTO_COMPLETE -> startPlay()
                else -> {}
            }
        }
    }

    /**
     * Does nothing until a player has been created. It stops polling, removes the texture view
     * from the layout and clears keep-screen-on before releasing the player.
     */
    open fun reset() {
        if (videoPlayer != null) {
            Logger.log("reset  [" + this.hashCode() + "] ")
            playerListener?.onStop(false)

            cancelProgressTimer()
            resetProgressUi()
            videoViewLayout.removeAllViews()
            val window = SystemUtil.getActivityWindow(mContext)
            window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            //关闭播放器
            videoPlayer!!.release()
        }
    }

    /**
     * Zeroes the bar, the buffer bar, both time texts and playPosition.
     */
    fun resetProgressUi() {
        playPosition = 0
        progressBar.progress = 0
        progressBar.secondaryProgress = 0
        currentTimeTextView.text = TimeFormatter.format(0)
        totalTimeTextView.text = TimeFormatter.format(0)
    }

    /**
     * Playback starts as soon as the player is prepared; there is no separate start call.
     */
    override fun onPrepared() {
        Logger.log("onPrepared  [" + this.hashCode() + "] ")
        this.playerState = PlayerState.STATE_PREPARED
        videoPlayer?.start()
        onStatePlaying()
    }

    // type：2 音量，3 亮度
    fun setVolumeOrBrightnessVisibility(type: Int, visibility: Int) {
        when (type) {
            2 -> volumeAdjustLayout.visibility = visibility
            3 -> brightnessAdjustLayout.visibility = visibility
        }
    }

    @SuppressLint("SetTextI18n")
    fun setVolumeOrBrightnessLevel(type: Int, level: Int) {
        when (type) {
            2 -> {
                volumeImageView.setImageLevel(level)
                volumeTextView.text = level.toString() + "%"
            }

            3 -> {
                brightnessImageView.setImageLevel(level)
                brightnessTextView.text = level.toString() + "%"
            }
        }
    }

    /**
     * Stores the source size and resizes the texture view for the normal layout.
     */
    override fun onVideoSizeChanged(width: Int, height: Int) {
        Logger.log("onVideoSizeChanged:width=$width;height=$height")
        this.videoWidth = width
        this.videoHeight = height
        updateVideoSize()
    }

    /**
     * The lock button appears only in full screen. Header and controller change only when
     * unlocked, so a locked screen keeps them as they were.
     */
    fun setControlsVisibility(header: Int, ctr: Int, lock: Int) {
        //全屏才有的功能
        if (screen === ScreenMode.SCREEN_FULLSCREEN) {
            actionLock.visibility = lock
        } else {
            actionLock.visibility = GONE
        }

        if (!isLocked) {
            headerLayout.visibility = header
            controllerLayout.visibility = ctr
        }
    }

    /**
     * Leaves full screen first, then marks completion and releases the player. A later togglePlay
     * from AUTO_COMPLETE builds a new one through startPlay.
     */
    override fun onCompletion() {
        Logger.log("onAutoCompletion  [" + this.hashCode() + "] ")
        if (screen == ScreenMode.SCREEN_FULLSCREEN) {
            showNormalScreen()
        }
        setPlayIcon(false)
        cancelProgressTimer()
        onStateComplete()
        videoPlayer?.release()
        val window = SystemUtil.getActivityWindow(mContext)
        window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * For code 10001 msg is parsed as an Int; non-numeric text makes toInt throw
     * NumberFormatException.
     */
    override fun onInfo(i: Int, msg: String) {
        // 10001：视频旋转角度
        if (i == 10001) {
            this.videoRotation = msg.toInt()
            AdjustHelper.applyRotation(
                mContext, this,
                textureView, videoRotation, false
            )
        }
    }

    /**
     * Height is savedHeight if captured, otherwise the texture view's measured height. Width stays
     * screenWidth unless the video is taller than wide. Example: a 720x1280 video at height 600
     * gets width 600 * 720 / 1280 = 337 (integer division).
     */
    fun updateVideoSize() {
        //更新视频尺寸
        if (this.videoWidth > 0 && this.videoHeight > 0) {
            // Without a texture view there is nothing to size.
            val videoView = textureView ?: return
            val videoViewHeight = if (savedHeight >= 0) savedHeight else videoView.measuredHeight
            var videoViewWidth = screenWidth
            if (this.videoHeight > this.videoWidth) {
                videoViewWidth = videoViewHeight * this.videoWidth / this.videoHeight
            }
            val layoutParams = videoView.layoutParams
            layoutParams.width = videoViewWidth
            layoutParams.height = videoViewHeight
            videoView.layoutParams = layoutParams
            Logger.log("setVideoViewSize:width=$videoViewWidth,height=$videoViewHeight")
        }
    }

    /* ---------------------------------- 窗口切换管理  ----------------------------------  */
    /*全屏*/
    open fun showFullScreen() {
        // Only applies from normal mode; full screen and tiny mode are left alone.
        if (screen != ScreenMode.SCREEN_FULLSCREEN && screen != ScreenMode.SCREEN_TINY) {
            screen = ScreenMode.SCREEN_FULLSCREEN
            // Sends true on the event bus; showNormalScreen sends false.
            EventBus.get("EventPlayerShowNative", Boolean::class.java, null).post(true)

            // The view must be attached to a ViewGroup, or this cast throws; showNormalScreen
            // re-adds the view to this parent.
            videoParent = this.parent as ViewGroup
            mContext = videoParent!!.context
            savedWidth = if (this.measuredWidth >= 0) this.measuredWidth else this.layoutParams.width
            savedHeight =
                if (this.measuredHeight >= 0) this.measuredHeight else this.layoutParams.height
            Logger.log("showFullscreen [" + this.hashCode() + "]:videoLayoutWidth=" + savedWidth + ",videoLayoutHeight=" + savedHeight)
            // A view can have only one parent, so it is removed before fullscreenHost attaches it.
            videoParent!!.removeView(this)
            fullscreenHost.attach(context, this)
            showHeader()

            // Reuses the scale last stored in the controller, which setPlayerScale updates.
            setPlayerScale(VideoPlayerController.getInstance().getScaleSize())
            // Only landscape videos rotate the activity; vertical videos keep the current
            // orientation.
            if (!isVertical) {
                // 竖屏视频不立即切换屏幕
                SystemUtil.setActivityOrientation(
                    mContext,
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                )
            }
            SystemUtil.hideSystemBars(mContext)
        }
    }

    /**
     * 0 outside PLAYING and PAUSE, and 0 when the player throws IllegalStateException.
     */
    val currentPosition: Long
        get() {
            var position: Long = 0
            if (playerState == PlayerState.STATE_PLAYING || playerState == PlayerState.STATE_PAUSE) {
                try {
                    position = videoPlayer!!.getCurrentPosition()
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                    return 0
                }
            }
            return position
        }

    /**
     * Any exception, including a null player through !!, yields 0. Callers dividing by it must
     * guard that case, as ProgressTimerTask does.
     */
    val duration: Long
        get() {
            var duration = 0L
            try {
                duration = videoPlayer!!.getDuration()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return duration
        }


    /**
     * Runs unconditionally: detaches from fullscreenHost and re-adds to videoParent. If
     * videoParent was never set, the view is not re-added.
     */
    open fun showNormalScreen() {
        screen = ScreenMode.SCREEN_NORMAL

        EventBus.get("EventPlayerShowNative", Boolean::class.java, null).post(false)
        fullscreenHost.detach(this.context, this)
        val myViewGroup = videoParent
        if (myViewGroup != null) {
            // The saved size is written to both the parent's layout params and this view's.
            // Without a saved size, the view is added matching its parent.
            if (savedWidth >= 0 && savedHeight >= 0) {
                var param = myViewGroup.layoutParams
                if (param != null) {
                    param.width = savedWidth
                    param.height = savedHeight
                } else {
                    param = ViewGroup.LayoutParams(savedWidth, savedHeight)
                }
                myViewGroup.layoutParams = param
                this.layoutParams.width = savedWidth
                this.layoutParams.height = savedHeight
                myViewGroup.addView(this, this.layoutParams)
                Logger.log("showNormalScreen [" + this.hashCode() + "]:videoLayoutWidth=" + savedWidth + ",videoLayoutHeight=" + savedHeight)
            } else {
                myViewGroup.addView(
                    this, ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                    )
                )
            }
        }
        hideHeader()
        // With the default scale outside full screen, this falls back to updateVideoSize.
        setPlayerScale()
        if (!isVertical) {
            //全屏状态切换为竖屏的不立即切换屏幕。
            SystemUtil.setActivityOrientation(mContext, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        }
        SystemUtil.showSystemBars(mContext)
    }

    /**
     * Cancels any pending hide and schedules a one-shot hide in 2500 ms on a new Timer thread.
     */
    fun scheduleHideControls() {
        cancelHideTimer()
        hideTimer = Timer()
        hideTimerTask = HideControlsTask()
        hideTimer?.schedule(hideTimerTask, 2500)
    }

    /**
     * Resets to NORMAL and then builds a new player through startPlay.
     */
    fun restartPlay() {
        onStateNormal()
        startPlay()
    }

    /**
     * Runs on the Timer thread; onDelayedHide posts the visibility change to the main thread.
     */
    inner class HideControlsTask : TimerTask() {
        override fun run() {
            onDelayedHide()
        }
    }

    /**
     * The state is checked on the Timer thread and the work is posted to the main thread. Example:
     * position 30000 of 120000 gives 100 * 30000 / 120000 = 25. A zero duration is divided by 1 so
     * the tick cannot divide by zero.
     */
    inner class ProgressTimerTask : TimerTask() {
        override fun run() {
            if (playerState == PlayerState.STATE_PLAYING || playerState == PlayerState.STATE_PAUSE) {
                this@BaseVideoPlayer.post {
                    var position = currentPosition
                    var duration = duration
                    this@BaseVideoPlayer.updateProgress(
                        (100 * position / (if (duration == 0L) 1L else duration)).toInt(),
                        position,
                        duration
                    )
                }
            }
        }
    }

    /**
     * First tick is immediate, then every 300 ms.
     */
    fun startProgressTimer() {
        Logger.log("startProgressTimer:  [" + this.hashCode() + "] ")
        cancelProgressTimer()
        progressTimer = Timer()
        progressTimerTask = ProgressTimerTask()
        progressTimer!!.schedule(progressTimerTask, 0, 300)
    }

    private lateinit var headerTitle: TextView

    private lateinit var headerLayout: ConstraintLayout
    private lateinit var headerActionBack: ImageView

    lateinit var controllerLayout: RelativeLayout
    lateinit var videoViewLayout: RelativeLayout
    lateinit var actionsLayout: LinearLayout
    lateinit var volumeAdjustLayout: LinearLayout
    lateinit var brightnessAdjustLayout: LinearLayout
    lateinit var loadingIcon: ProgressBar
    lateinit var videoPoster: ImageView
    /**
     * Parent saved by showFullScreen and used by showNormalScreen to put the view back.
     */
    private var videoParent: ViewGroup? = null

    /**
     * 开始播放
     * 将数据传递进播放器，然后播放。
     */
    fun startPlay() {
        val nowPlayBean = playBean ?: return
        if (TextUtils.isEmpty(nowPlayBean.url)) return

        onStatePreparing()
        videoPlayer?.release()
        videoPlayer = VideoPlayerIjk(this)
        (videoPlayer as VideoPlayerIjk).setDataSource(nowPlayBean.url)
        (videoPlayer as VideoPlayerIjk).setPlayerCallback(this)
        attachTextureView()
        setScreenPlay(nowPlayBean)
        // Registers this view with the shared controller after the player is ready to receive a
        // surface.
        VideoPlayerController.getInstance().attachPlayer(mContext, this)
    }

    /**隐藏或显示控制层*/
    fun toggleControls() {
        if (controllerLayout.visibility != GONE && controllerLayout.visibility != INVISIBLE) {
            setControlsVisibility(View.GONE, View.GONE, View.GONE)
            onUiVisibleListener?.onVisibleChanged(false)
        } else {
            setControlsVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE)
            onUiVisibleListener?.onVisibleChanged(true)
            scheduleHideControls()
        }
    }

    /* ---------------------------------- touch gesture  ----------------------------------  */
    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        /**
         * Returning true for the down event keeps GestureDetector receiving the rest of the
         * gesture.
         */
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        override fun onScroll(
            e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float
        ): Boolean {
            // Scrolling adjusts anything only in full screen while unlocked.
            if (!isLocked && screen == ScreenMode.SCREEN_FULLSCREEN) {
                //非第一次进入，不会重新判断。
                val moveX = (e1 ?: e2).x
                val moveY = (e1 ?: e2).y
                when (touchMode) {
                    // touchMode is decided once per gesture and reset on ACTION_UP. Example with a
                    // layout width of 1000: a mostly horizontal drag sets 1, which does nothing
                    // here; a vertical drag starting at x 700 sets volume; one starting at x 300
                    // sets brightness. A start at x 500 stays 0 and is checked again on the next
                    // scroll event.
                    0 ->                         //第一次操作
                        if (abs(distanceX) >= abs(distanceY)) {
                            //设置进度
                            touchMode = 1
                        } else if (moveX > videoViewLayout.width * 3.0 / 5.0) {
                            //设置音量
                            touchMode = 2
                            setVolumeOrBrightnessVisibility(2, VISIBLE)
                        } else if (moveX < videoViewLayout.width * 2.0 / 5.0) {
                            //设置亮度
                            touchMode = 3
                            setVolumeOrBrightnessVisibility(3, VISIBLE)
                        }

                    1 -> {}
                    2 -> {
                        // distanceY is the previous minus the current y, so a positive value means
                        // the finger moved up. Each scroll event beyond 1 px moves the volume by
                        // one step within 0 to maxVolume.
                        val maxVolume =
                            VideoPlayerController.getInstance().getMaxVolume(mContext)
                        var currentVolume =
                            VideoPlayerController.getInstance().getCurrentVolume(mContext)
                        if (distanceY > 1.0f) {
                            //向上滑动，音量增加
                            if (currentVolume < maxVolume) {
                                currentVolume++
                            }
                        } else if (distanceY < -1.0f) {
                            //向下滑动，音量减小
                            if (currentVolume > 0) {
                                currentVolume--
                            }
                        }
                        VideoPlayerController.getInstance().setVolume(mContext, currentVolume)
                        // The shown percentage is currentVolume / maxVolume * 100, so 15 of 15 gives 100.
                        setVolumeOrBrightnessLevel(
                            2, (currentVolume.toFloat() / maxVolume
                                    * 100).toInt()
                        )
                    }

                    3 -> {
                        // Brightness moves by one step per scroll event within 0 to 255. The shown
                        // level is brightness / 255 * 100, so 128 shows 50.
                        var currentBrightness = VideoPlayerController.getInstance()
                            .getScreenBrightness(mContext)
                        if (distanceY > 1.0f) {
                            //手势向上滑动，亮度增加
                            if (currentBrightness < 255) {
                                currentBrightness++
                            }
                        } else if (distanceY < -1.0f) {
                            //手势向下滑动，亮度减小
                            if (currentBrightness > 0) {
                                currentBrightness--
                            }
                        }
                        VideoPlayerController.getInstance()
                            .setScreenBrightness(mContext, currentBrightness)
                        setVolumeOrBrightnessLevel(
                            3, ((currentBrightness).toFloat() / 255
                                    * 100).toInt()
                        )
                    }
                }
            }
            // Returning false leaves the scroll unconsumed.
            return false
        }

        /**
         * Splash playback ignores single taps.
         */
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            if (!isSplashPlay) {
                toggleControls()
            }
            return super.onSingleTapConfirmed(e)
        }

        /**
         * Double tap toggles playback unless locked or in splash mode.
         */
        override fun onDoubleTap(e: MotionEvent): Boolean {
            if (!isLocked && !isSplashPlay) {
                togglePlay()
            }
            return true
        }
    }

    /**
     * Does nothing until a player has been created once, so it cannot start the first playback.
     */
    fun playWithBean(qd: PlayBean?) {
        if (videoPlayer == null || qd == null) {
            return
        }
        setPlayBean(qd)
        startPlay()
    }

    /**
     * Full screen returns to normal; tiny mode ignores back. In CLOSE mode the player is detached
     * and the listener gets onStop(true); otherwise handleBackPress decides.
     */
    fun onBackPressed() {
        if (screen == ScreenMode.SCREEN_FULLSCREEN) {
            showNormalScreen()
            return
        }
        if (screen == ScreenMode.SCREEN_TINY) {
            return
        }
        if (backStatus == BackStatus.CLOSE) {
            VideoPlayerController.getInstance().detachPlayer(mContext)
            playerListener?.onStop(true)
            return
        }
        handleBackPress()
    }

    /**
     * Returns true when back was consumed. The context is unwrapped one MutableContextWrapper
     * level; a FlutterBoost page is closed through its router and any other Activity is finished.
     */
    fun handleBackPress(pageCanBack: Boolean = true): Boolean {
        if (screen == ScreenMode.SCREEN_FULLSCREEN) {
            showNormalScreen()
            return true
        }
        if (backStatus == BackStatus.BACK && pageCanBack) {
            var baseContext = mContext
            if (baseContext is MutableContextWrapper) {
                baseContext = baseContext.baseContext
            }
            if (baseContext is Activity) {
                VideoPlayerController.getInstance().detachPlayer(mContext)
                if (baseContext is FlutterBoostActivity) {
                    FlutterBoostHost.getInstance().getRouter().closeTopPage()
                } else {
                    baseContext.finish()
                }
                return true
            }
        }
        return false
    }

    /* ---------------------------------- full screen click  ----------------------------------  */
    /**
     * 播放完成或已全屏时，不切换全屏。
     */
    fun onFullScreenClick() {
        // Ignored after completion and when already in full screen.
        if (playerState !== PlayerState.STATE_AUTO_COMPLETE && screen != ScreenMode.SCREEN_FULLSCREEN) {
            showFullScreen()
        }
    }


    /**
     * Does nothing until the video size is known. Outside full screen it only restores the normal
     * size.
     */
    fun setPlayerScale(scaleSize: ScaleSize = ScaleSize.SCALE_SIZE_100) {
        if (videoWidth > 0 && videoHeight > 0) {
            if (screen === ScreenMode.SCREEN_FULLSCREEN) {
                var scale: Double
                when (scaleSize) {
                    ScaleSize.SCALE_SIZE_100 -> {
                        scale = 1.0
                        // Each choice is also stored in the controller so the next showFullScreen
                        // reuses it.
                        VideoPlayerController.getInstance().setScaleSize(ScaleSize.SCALE_SIZE_100)
                    }

                    ScaleSize.SCALE_SIZE_75 -> {
                        scale = 0.75
                        VideoPlayerController.getInstance().setScaleSize(ScaleSize.SCALE_SIZE_75)
                    }

                    ScaleSize.SCALE_SIZE_50 -> {
                        scale = 0.5
                        VideoPlayerController.getInstance().setScaleSize(ScaleSize.SCALE_SIZE_50)
                    }

                    ScaleSize.SCALE_SIZE_FULL -> {
                        // -1 marks fill mode, handled by the scale > 0 checks below.
                        scale = -1.0
                        VideoPlayerController.getInstance().setScaleSize(ScaleSize.SCALE_SIZE_FULL)
                    }

                    else -> {
                        scale = 1.0
                        VideoPlayerController.getInstance().setScaleSize(ScaleSize.SCALE_SIZE_100)
                    }
                }

                var videoViewWidth = 0
                var videoViewHeight: Int
                if (isVertical) { // 竖屏的时候
                    // Vertical video: width is screenWidth times scale and height keeps the aspect
                    // ratio. Fill uses the screen size as is.
                    if (scale > 0) {
                        videoViewWidth = (screenWidth * scale).toInt()
                        videoViewHeight = videoHeight * videoViewWidth / videoWidth
                    } else {
                        videoViewWidth = screenWidth
                        videoViewHeight = screenHeight
                    }
                } else {
                    // Landscape video: screenWidth is used as the height. Example with screenWidth
                    // 1080 and scale 0.75 on a 1920x1080 video: height 810, width 1920 * 810 /
                    // 1080 = 1440. Fill swaps screenHeight and screenWidth.
                    if (scale > 0) {
                        videoViewHeight = (screenWidth * scale).toInt()
                        videoViewWidth = videoWidth * videoViewHeight / videoHeight
                    } else {
                        videoViewWidth = screenHeight
                        videoViewHeight = screenWidth
                    }
                }
                val videoView = textureView
                if (videoView != null) {
                    // A missing layout params object is replaced by RelativeLayout params of the
                    // computed size.
                    var layoutParams = videoView.layoutParams
                    if (layoutParams != null) {
                        layoutParams.width = videoViewWidth
                        layoutParams.height = videoViewHeight
                    } else {
                        layoutParams = RelativeLayout.LayoutParams(videoViewWidth, videoViewHeight)
                    }
                    videoView.layoutParams = layoutParams
                    Logger.log("setPlayerScale:width=$videoViewWidth,height=$videoViewHeight")
                }
            } else {
                // 非全屏的时候，恢复大小
                updateVideoSize()
            }
        }
    }

    /**
     * 设置屏幕播放的内容
     */
    open fun setScreenPlay(playBean: PlayBean) {
        //设置标题
        headerTitle.text = playBean.title

        //设置默认的图片
        val poster = playBean.cover
        // A cover shows the poster; without one the poster is removed from layout.
        if (!TextUtils.isEmpty(poster)) {
            ImageLoader.loadImage(mContext, poster, videoPoster)
            videoPoster.visibility = VISIBLE
        } else {
            videoPoster.visibility = GONE
        }
        // Live streams hide the progress row but keep its space (INVISIBLE).
        if (isLive) {
            progressLayout.visibility = INVISIBLE
        } else {
            progressLayout.visibility = VISIBLE
        }
        // Splash playback hides all controls and sets backStatus to HIDDEN, which stays in effect
        // for later setBackIcon calls.
        if (isSplashPlay) {
            setControlsVisibility(GONE, GONE, GONE)
            setBackStatus(BackStatus.HIDDEN)
            loadingIcon.visibility = GONE
        }
        // Applies backStatus after the splash check, so a HIDDEN set just above takes effect here.
        setBackIcon()
    }

    /**
     * Wraps the URL in a new PlayBean and applies its flags through setPlayBean.
     */
    fun setVideoUrl(url: String) {
        this.playBean = PlayBean(url)
        setPlayBean(this.playBean)
    }

    /**
     * Cancelling the Timer ends its thread; the task is cancelled too.
     */
    fun cancelHideTimer() {
        hideTimer?.cancel()
        hideTimerTask?.cancel()
    }

    fun cancelProgressTimer() {
        progressTimer?.cancel()
        progressTimerTask?.cancel()
    }

    /*----------------------------------Interface--------------------------------------------- */
    open fun onViewBound(rootView: View) {}
    /**
     * Called from the constructor, so an override must not depend on subclass fields.
     */
    open fun getLayoutRes(): Int {
        return R.layout.video_player_layout
    }

    /**
     * Does nothing in NORMAL, ERROR or AUTO_COMPLETE. The listener is called on the Timer thread,
     * while the visibility change is posted to the main thread.
     */
    fun onDelayedHide() {
        if (playerState === PlayerState.STATE_NORMAL || playerState === PlayerState.STATE_ERROR || playerState === PlayerState.STATE_AUTO_COMPLETE) {
            return
        }
        onUiVisibleListener?.onVisibleChanged(false)
        post { setControlsVisibility(GONE, GONE, GONE) }
    }

    /**
     * The icon is not refreshed here; the value takes effect at the next setBackIcon call from
     * hideHeader or setScreenPlay.
     */
    fun setBackStatus(backStatus: BackStatus) {
        this.backStatus = backStatus
    }

    fun setPlayerListener(listener: PlayerListener) {
        playerListener = listener
    }

    /**
     * Writes the same field as setLivePlay.
     */
    fun setIsLive(isLive: Boolean) {
        this.isLive = isLive
    }

    fun setIsSplashPlay(isSplashPlay: Boolean) {
        this.isSplashPlay = isSplashPlay
    }

    /**
     * Writes the same field as setVideoVertical.
     */
    fun setIsVertical(isVertical: Boolean) {
        this.isVertical = isVertical
    }

    fun setLivePlay(isLive: Boolean) {
        this.isLive = isLive
    }

    fun setVideoVertical(isVertical: Boolean) {
        this.isVertical = isVertical
    }

    fun setSplashPlay(isSplashPlay: Boolean) {
        this.isSplashPlay = isSplashPlay
    }

    override fun onCompletionListener() {}

    val isFullScreen: Boolean
        get() = screen == ScreenMode.SCREEN_FULLSCREEN

    val isSplashMode: Boolean
        get() = isSplashPlay

    val isTiny: Boolean
        get() = screen == ScreenMode.SCREEN_TINY

    val isVerticalVideo: Boolean
        get() = isVertical

    /**
     * 跳转到指定播放位置
     */
    fun seekTo(position: Long) {
        videoPlayer?.seekTo(position)
    }

    /**
     * The buffer percentage is shown as the bar's secondary progress.
     */
    override fun setBufferProgress(percent: Int) {
        progressBar.secondaryProgress = percent
    }

    /**
     * Only user drags update the time text. Example: progress 50 with a duration of 200000 ms
     * shows 100000 ms.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            val duration = duration
            currentTimeTextView.text = TimeFormatter.format(progress * duration / 100)
        }
    }

    /**
     * Stops polling so ticks do not move the thumb during a drag. Every ancestor is told not to
     * intercept, so scrolling containers cannot take the drag.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        Logger.log("Progress onStartTrackingTouch [" + this.hashCode() + "] ")
        cancelProgressTimer()
        var vg: ViewParent? = this@BaseVideoPlayer.parent
        while (vg != null) {
            vg.requestDisallowInterceptTouchEvent(true)
            vg = vg.parent
        }
    }

    /**
     * The timer restarts before the seek. Its updates are posted to this main thread, so they run
     * after this method has set pendingSeekProgress.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        Logger.log("Progress onStopTrackingTouch [" + this.hashCode() + "] ")
        startProgressTimer()
        var vg: ViewParent? = this@BaseVideoPlayer.parent
        while (vg != null) {
            vg.requestDisallowInterceptTouchEvent(false)
            vg = vg.parent
        }

        // Seeks only while playing or paused; a drag in any other state moves the bar only.
        if (playerState === PlayerState.STATE_PLAYING || playerState === PlayerState.STATE_PAUSE) {
            val newPosition = seekBar!!.progress * duration / 100
            pendingSeekProgress = seekBar.progress
            videoPlayer?.seekTo(newPosition)
            Logger.log("Progress seekTo $newPosition [" + this.hashCode() + "] ")
        }
    }

    /**
     * Marks the error, notifies listeners, then releases the player and removes its texture view.
     */
    override fun onError(what: Int, extra: String) {
        Logger.log("onError $what - $extra")
        onStateError(what, extra)
        reset()
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {

        when (ev.actionMasked) {
            MotionEvent.ACTION_UP -> {
                // Hides whichever overlay the gesture opened and resets touchMode so the next
                // gesture decides its mode again.
                setVolumeOrBrightnessVisibility(this.touchMode, GONE)
                this.touchMode = 0
            }

            else -> {}
        }
        return gestureDetector.onTouchEvent(ev)
    }

    /**
     * Each new player gets a new TextureView built from the application context, centered and
     * matching the layout; the previous view is removed first.
     */
    fun attachTextureView() {
        if (textureView != null) {
            videoViewLayout.removeView(textureView)
        }
        textureView = TextureView(context.applicationContext)
        textureView!!.surfaceTextureListener = videoPlayer
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
        )
        // -1 is RelativeLayout.TRUE, which turns the rule on.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1)
        videoViewLayout.addView(textureView, params)
    }

    companion object
}
