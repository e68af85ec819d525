/*
 * Builds floating-window content: a hidden horizontal bar of white text buttons that show()
 * reveals and refreshes. AudioFloatLayout toggles play and relabels itself from the player's
 * reported state. SettingPlaySpeedFloatLayout sets a speed and highlights that speed's button by
 * index.
 */
package com.zenbefen.android.lib_architecture.floatview

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.zenbefen.android.lib_hogeview.view.audio.SingletonAudioPlayer

/** A floating window's content: shown or hidden in its window, refreshed from the audio player. */
open class BaseFloatLayout(context: Context) : LinearLayout(context) {
    protected var windowParams: WindowManager.LayoutParams? = null

    init {
        gravity = Gravity.CENTER
        setBackgroundColor(Color.parseColor("#E6333333"))
        // Starts GONE, so nothing shows until show().
        visibility = GONE
    }

    fun setParams(params: WindowManager.LayoutParams?) {
        windowParams = params
    }

    fun show() {
        visibility = VISIBLE
        // Refreshed after becoming visible, so it shows the player's state as it appears.
        refresh()
    }

    fun hide() {
        visibility = GONE
    }

    open fun refresh() {}

    /** Marks the play speed chosen, by its index among the offered speeds. */
    open fun setatesde(rate: Int) {}

    protected fun button(text: String, onClick: () -> Unit) = TextView(context).apply {
        this.text = text
        setTextColor(Color.WHITE)
        setPadding(24, 16, 24, 16)
        setOnClickListener { onClick() }
    }
}

/** The floating audio player: play or pause the audio player, with its state. */
class AudioFloatLayout(context: Context) : BaseFloatLayout(context) {
    /**
     * The label changes only through updateState, not on the click, so it follows what the player
     * reports.
     */
    private val toggle = button("播放") {
        val player = SingletonAudioPlayer.getPlayer()
        if (player.isPlaying()) player.pause() else player.play()
    }

    init {
        addView(toggle)
    }

    /** Shows the status the player reported: 1 is playing. */
    fun updateState(state: Int) {
        // Any state other than 1 shows the play label.
        toggle.text = if (state == 1) "暂停" else "播放"
    }

    override fun refresh() = updateState(SingletonAudioPlayer.getLastState())
}

/** The floating choice of play speeds, which sets the audio player's. */
class SettingPlaySpeedFloatLayout(context: Context) : BaseFloatLayout(context) {
    /**
     * Button i sets speeds[i], and i is the index that setatesde highlights. The labels read 0.5x,
     * 1.0x, 1.25x, 1.5x and 2.0x.
     */
    private val speeds = listOf(0.5f, 1.0f, 1.25f, 1.5f, 2.0f)

    init {
        speeds.forEachIndexed { index, speed ->
            addView(button("${speed}x") {
                SingletonAudioPlayer.getPlayer().setPlaySpeed(speed)
                setatesde(index)
            })
        }
    }

    override fun setatesde(rate: Int) {
        // Casts every child to TextView, so only these buttons may be added. Tapping 1.5x passes
        // 3: that button takes the highlight color and the rest turn white. An index outside 0..4
        // leaves all of them white.
        for (i in 0 until childCount) (getChildAt(i) as TextView).setTextColor(if (i == rate) Color.parseColor("#FF6F61") else Color.WHITE)
    }
}
