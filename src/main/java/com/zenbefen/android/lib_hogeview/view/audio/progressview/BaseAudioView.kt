/*
 * An audio item that builds its children once in initView and shows the title from videoUrl when
 * it is attached. A tap either pauses the shared player or hands it a one-track playlist built
 * from videoUrl. The button's own text records whether this view started playback.
 */
package com.zenbefen.android.lib_hogeview.view.audio.progressview

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.zenbefen.android.lib_hogeview.view.audio.SingletonAudioPlayer
import com.zenbefen.android.lib_hogeview.view.audio.bean.Audio

/**
 * An audio item over a page: its title, and a button that plays it through the app's audio player
 * ([videoUrl]: "m3u8" the address, "title", "id") or pauses it.
 */
open class BaseAudioView(context: Context) : LinearLayout(context) {
    var videoUrl: MutableMap<String, String?> = mutableMapOf()

    private val button = TextView(context)
    private val title = TextView(context)

    fun initView(context: Context) {
        // A second call returns at once, so it can be called every time the view is bound.
        if (childCount > 0) return
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundColor(Color.parseColor("#F2F2F2"))
        button.setTextColor(Color.parseColor("#D8302F"))
        button.setPadding(24, 0, 24, 0)
        button.text = "播放"
        button.setOnClickListener { toggle(context) }
        title.setTextColor(Color.parseColor("#333333"))
        addView(button)
        addView(title)
    }

    /**
     * Only the texts are reset; the player goes on with whatever it is playing.
     */
    fun resetView() {
        button.text = "播放"
        title.text = ""
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The title is read only on attach, so a map changed later shows its title at the next
        // attach.
        title.text = videoUrl["title"]
    }

    private fun toggle(context: Context) {
        // The player is created on first use, from the application context, so it does not hold
        // this view's activity.
        if (!SingletonAudioPlayer.hasInstance()) SingletonAudioPlayer.init(context.applicationContext)
        val player = SingletonAudioPlayer.requireInstance()
        // The choice rests on the button's text: "暂停" means this view started the track last.
        if (button.text == "暂停") {
            player.pause()
            button.text = "播放"
            return
        }
        val audio = Audio().apply {
            id = videoUrl["id"]
            title = videoUrl["title"]
            url = videoUrl["m3u8"]
        }
        // The track's address is also used as the playlist's id.
        player.setPlaylistAndId(audio.url, listOf(audio))
        player.playIndex(0)
        button.text = "暂停"
    }
}
