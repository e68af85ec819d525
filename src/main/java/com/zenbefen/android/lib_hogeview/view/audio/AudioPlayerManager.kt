/*
 * Exposes the audio player's cached state as properties; every read and write goes straight
 * through to SingletonAudioPlayer, and this object holds no state of its own.
 */
package com.zenbefen.android.lib_hogeview.view.audio

/** The app's audio player and its cached Flutter state, as properties: SingletonAudioPlayer's. */
object AudioPlayerManager {
    var isCacheReady: Boolean
        get() = SingletonAudioPlayer.isCacheReady()
        set(value) = SingletonAudioPlayer.setCacheReady(value)

    /**
     * Nulls are filtered out on read, so [a, null, b] reads as [a, b]; a written list is passed on
     * unchanged.
     */
    var cachedList: List<Any>
        get() = SingletonAudioPlayer.getCachedList().filterNotNull()
        set(value) = SingletonAudioPlayer.setCachedList(value)

    var cachedState: Int
        get() = SingletonAudioPlayer.getCachedIndex()
        set(value) = SingletonAudioPlayer.setCachedIndex(value)

    var cachedTotal: Long
        get() = SingletonAudioPlayer.getCachedPosition()
        set(value) = SingletonAudioPlayer.setCachedPosition(value)

    var cachedIndex: Int
        get() = SingletonAudioPlayer.getCachedCount()
        set(value) = SingletonAudioPlayer.setCachedCount(value)

    var cachedKey: String?
        get() = SingletonAudioPlayer.getCachedKey()
        set(value) = SingletonAudioPlayer.setCachedKey(value)

    fun hasInstance() = SingletonAudioPlayer.hasInstance()

    fun init(context: android.content.Context) = SingletonAudioPlayer.init(context)

    fun getInstance() = SingletonAudioPlayer.requireInstance()
}
