package com.zenbefen.android.lib_hogeview.view.audio

import android.content.Context
import unnamed.Logger

/**
 * 单例
 */
class SingletonAudioPlayer(context: Context) : BaseAudioPlayer(context) {

    companion object {
        @Volatile
        private var instance: SingletonAudioPlayer? = null
        private var cachedList: List<Any?> = mutableListOf()
        /**
         * Defaults of -1 mark the state and total as unset. These fields change only through
         * the setters below and nothing here syncs them with the player.
         */
        private var cachedState: Int = -1
        private var cachedTotal: Long = -1L
        private var cachedIndex: Int = 0
        private var cachedKey: String? = null
        private var ready = false

        fun isCacheReady(): Boolean {
            return ready
        }

        fun getCachedList(): List<Any?> {
            return cachedList
        }

        fun getCachedIndex(): Int {
            return cachedState
        }

        fun getCachedPosition(): Long {
            return cachedTotal
        }

        fun getCachedCount(): Int {
            return cachedIndex
        }

        fun getCachedKey(): String? {
            return cachedKey
        }

        fun setCacheReady(value: Boolean) {
            ready = value
        }

        fun setCachedList(value: List<Any?>) {
            cachedList = value
        }

        fun setCachedIndex(value: Int) {
            cachedState = value
        }

        fun setCachedPosition(value: Long) {
            cachedTotal = value
        }

        fun setCachedCount(value: Int) {
            cachedIndex = value
        }

        fun setCachedKey(value: String?) {
            cachedKey = value
        }

        /**
         * Only the first call creates the player; contexts passed later are ignored.
         */
        fun init(context: Context){
            if (instance == null) {
                synchronized(SingletonAudioPlayer::class.java) {
                    if (instance == null) {
                        instance = SingletonAudioPlayer(context)
                    }
                }
            }
        }

        fun requireInstance(): SingletonAudioPlayer {
            if (instance == null) {
                Logger.e("请先初始化音频播放器")
            }
            // Without a prior init this logs and then throws a NullPointerException.
            return instance!!
        }

        fun hasInstance(): Boolean {
            return instance != null
        }

        fun getPlayer() = requireInstance()

        /** The last status the player reported to the Flutter side (-1: none yet). */
        private var lastState = -1

        fun getLastState() = lastState

        fun setLastState(state: Int) {
            lastState = state
        }

        /** The total time last sent to the Flutter side (-1: none). */
        var eventTotalTime = -1L

        /** The cover of the channel playing. */
        private var coverUrl: String? = null

        fun getCoverUrl() = coverUrl

        fun setCoverUrl(url: String?) {
            coverUrl = url
        }

        /** Whether the user refused the overlay permission the floating player needs. */
        private var floatPermissionRefused = false

        fun isFloatPermissionRefused() = floatPermissionRefused

        fun setFloatPermissionRefused(refused: Boolean) {
            floatPermissionRefused = refused
        }
    }
}
