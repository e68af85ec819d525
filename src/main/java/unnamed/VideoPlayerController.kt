/*
 * Process-wide controller that owns the one active BaseVideoPlayer, along with audio focus,
 * screen-on and brightness handling. attachPlayer resets any different previous player, requests
 * music audio focus, keeps the screen on and pauses the singleton background audio. detachPlayer
 * reverses this by resetting the player, abandoning focus and clearing the flag. Between those
 * calls, playback, volume and scale calls act on the attached player, and focus changes reach it
 * through audioFocusListener.
 */
package unnamed

import android.content.Context
import android.media.AudioManager
import android.provider.Settings
import android.text.TextUtils
import android.view.WindowManager
import com.zenbefen.android.lib_hogeview.view.audio.SingletonAudioPlayer
import com.zenbefen.android.lib_hogeview.view.player.BaseVideoPlayer

/**
 * 将盛放播放器的容器统统让给这个播放器控制器 保持播放的独占特性
 */
class VideoPlayerController {
    companion object {
        /**
         * Created lazily in getInstance, which is synchronized, so concurrent first calls share
         * one instance.
         */
        private var instance: VideoPlayerController? = null

        @Synchronized
        fun getInstance(): VideoPlayerController {
            if (instance == null) {
                instance = VideoPlayerController()
            }
            return instance!!
        }

        fun instance() = getInstance()
    }

    private var player: BaseVideoPlayer? = null
    private var audioManager: AudioManager? = null
    /**
     * Only stored and returned here; nothing in this class applies it to the player.
     */
    private var scaleSize = ScaleSize.SCALE_SIZE_100
    /**
     * A single listener object, so abandonAudioFocus in detachPlayer matches the one registered in
     * attachPlayer.
     */
    private val audioFocusListener = AudioManager.OnAudioFocusChangeListener { onAudioFocusChange(it) }
    private fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN            -> {}
            AudioManager.AUDIOFOCUS_LOSS            -> {
                // Permanent loss resets the player rather than pausing it.
                player?.reset()
            }

            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT  -> {
                try {
                    // On transient loss, onPlayingTap is called only while playing; it is the same
                    // call that pause() uses.
                    if (player?.playerState == PlayerState.STATE_PLAYING) player?.onPlayingTap()
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                }
            }

            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT  -> {}
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {}
        }
    }

    /**
     * url不为空时使用播放器播放playBean
     */
    fun playVideo(playBean: PlayBean) {
        // An empty or null url is ignored, and nothing plays if no player is attached.
        if (!TextUtils.isEmpty(playBean.url)) {
            player?.playWithBean(playBean)
        }
    }

    private fun getAudioManager(context: Context): AudioManager {
        if (audioManager == null) {
            audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        }
        return audioManager!!
    }

    fun getScreenBrightness(context: Context): Int {
        val window = SystemUtil.getActivityWindow(context)
        val lp = window?.attributes
        if (lp != null) {
            // Window brightness is 0..1, or negative when unset; multiplying by 255 gives 0..255,
            // so 0.5 gives 127 after truncation.
            var result = lp.screenBrightness * 255

            // 亮度小于0时加载系统亮度
            if (lp.screenBrightness < 0) {
                try {
                    result = Settings.System
                        .getInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS)
                        .toFloat()
                } catch (e: Settings.SettingNotFoundException) {
                    e.printStackTrace()
                    result = 0f
                }
            }
            return result.toInt()
        }
        // Without an activity window the result is 0.
        return 0
    }

    fun handleBackPressed(pageCanBack: Boolean = true): Boolean {
        return player?.handleBackPress(pageCanBack) ?: false
    }

    fun release() {
        // Uses the same toggle as pause, then also pauses background audio.
        player?.onPlayingTap()
        stopBackgroundAudio()
    }

    fun attachPlayer(context: Context, player: BaseVideoPlayer) {
        // Re-attaching the same player keeps its state; attaching a different one resets the old
        // player.
        if (this.player != player) {
            this.player?.reset()
        }
        this.player = player
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManager!!.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        val window = SystemUtil.getActivityWindow(context)
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        stopBackgroundAudio()
    }

    //停止后台播放的音乐
    fun stopBackgroundAudio() {
        //停止播放后台音频
        if (SingletonAudioPlayer.hasInstance()) {
            SingletonAudioPlayer.requireInstance().pause()
        }
    }

    /**
     * 将player还原为初始状态并放弃音频焦点
     */
    fun detachPlayer(context: Context) {
        player?.reset()
        player = null
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManager!!.abandonAudioFocus(audioFocusListener)
        SystemUtil.getActivityWindow(context)?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * 设置屏幕亮度,范围为0-255
     */
    fun setScreenBrightness(context: Context, value: Int) {
        val window = SystemUtil.getActivityWindow(context)
        val lp = window?.attributes
        if (lp != null) {
            //用于处理两端越界的情况
            val newValue = value / 255f
            // Maps the value to a 0..1 range, for example 128 gives 0.502; 300 clamps to 1, and 0
            // or less becomes 0.01.
            if (newValue >= 1) {
                lp.screenBrightness = 1f
            } else if (newValue <= 0) {
                lp.screenBrightness = 0.01f
            } else {
                lp.screenBrightness = newValue
            }
            val window1 = SystemUtil.getActivityWindow(context)
            window1?.attributes = lp
        }
    }

    fun getPlayer(): BaseVideoPlayer? {
        return player
    }

    fun getCurrentPosition(): Long? {
        return player?.currentPosition
    }

    fun getCurrentVolume(context: Context): Int {
        return getAudioManager(context).getStreamVolume(AudioManager.STREAM_MUSIC)
    }

    fun getDuration(): Long? {
        return player?.duration
    }

    fun getMaxVolume(context: Context): Int {
        return getAudioManager(context).getStreamMaxVolume(AudioManager.STREAM_MUSIC)
    }

    fun getScaleSize(): ScaleSize {
        return scaleSize
    }

    fun pause() {
        player?.onPlayingTap()
    }

    fun setScaleSize(scaleSize: ScaleSize) {
        this.scaleSize = scaleSize
    }

    fun setVolume(context: Context, value: Int) {
        // Flags of 0 change the volume without showing the system volume UI.
        getAudioManager(context).setStreamVolume(AudioManager.STREAM_MUSIC, value, 0)
    }
}
