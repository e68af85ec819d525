/*
 * BaseAudioPlayer keeps a local mirror of a playlist and forwards playback commands over the
 * IMusicPlayerBridge binder to AudioServer, which it binds and starts on demand. A command issued
 * before the binder arrives is stored as a single pending Runnable. That Runnable is posted once
 * onServiceConnected has set the bridge, registered the four Stub callbacks, and either pulled the
 * service's playlist or pushed the local one. Service callbacks arrive on binder threads and are
 * re-posted to the main looper, where they fan out to the listener lists and the primary and
 * secondary slots. A playing status starts a one-second progress loop; any other status, or
 * releasing the service, cancels it. releaseAll posts the stopped status first and then the
 * teardown of the binding, bridge and pending state.
 */
package com.zenbefen.android.lib_hogeview.view.audio

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.RemoteException

import com.zenbefen.android.lib_hogeview.IMusicPlayerBridge
import com.zenbefen.android.lib_hogeview.listener.IOnBufferingListener
import com.zenbefen.android.lib_hogeview.listener.IOnMusicChangeListener
import com.zenbefen.android.lib_hogeview.listener.IOnStatusChangeListener
import com.zenbefen.android.lib_hogeview.listener.IOnStopServiceListener
import com.zenbefen.android.lib_hogeview.view.audio.bean.Audio

import unnamed.OnBufferingListener
import unnamed.OnMusicChangeListener
import unnamed.OnProgressListener
import unnamed.OnStatusChangeListener

/**
 * 音频播放器基类
 * 封装与 AudioServer 的连接、状态同步及播放控制。
 */
abstract class BaseAudioPlayer(mContext: Context) {

    /**
     * Non-null from the moment a bind is requested until releaseService, whether or not it has
     * connected yet; runWhenConnected uses it to avoid a second bind, and releaseService uses it
     * to decide whether to unbind.
     */
    private var serviceConnection: ServiceConnection? = null
    /**
     * Stays null until onServiceConnected; the getter wrappers below turn a null bridge or a
     * RemoteException into a default value instead of throwing.
     */
    protected var musicPlayerBridge: IMusicPlayerBridge? = null
    var autoPlay = false
        set(value) {
            field = value
            // When not yet connected only the field changes; onServiceConnected pushes the stored
            // value once the bridge exists.
            musicPlayerBridge?.setAutoPlay(value)
        }
    /**
     * Holds at most one deferred command; it is posted to mainHandler right after connection and
     * then cleared.
     */
    protected var pendingAction: Runnable? = null
    /**
     * Set only by connect(), which runs from init when the service is already running; it makes
     * onServiceConnected adopt the service's playlist instead of overwriting it with the local
     * one.
     */
    protected var pendingConnect = false

    protected var musicListId: String? = null

    /**
     * Single-slot listeners notified after the statusListeners list on every status change;
     * setting one replaces the previous one.
     */
    private var primaryListener: OnStatusChangeListener? = null
    private var secondaryListener: OnStatusChangeListener? = null

    /**
     * Either this slot or a non-empty progressListeners list is enough to keep the progress loop
     * scheduled.
     */
    private var progressListener: OnProgressListener? = null

    private var playSpeed = 1.0f
    private val statusListeners = mutableListOf<OnStatusChangeListener>()
    private val musicChangeListeners = mutableListOf<OnMusicChangeListener>()
    private val bufferingListeners = mutableListOf<OnBufferingListener>()
    private val progressListeners = mutableListOf<OnProgressListener>()
    private val objectListeners = mutableListOf<Any>()

    /**
     * Returning true marks each message as handled; only MSG_PROGRESS triggers work.
     */
    private val progressHandler = Handler(Looper.getMainLooper()) { message ->
        when (message.what) {
            MSG_PROGRESS -> dispatchProgress()
        }
        true
    }

    /**
     * The application context is used so the binding is not tied to the lifetime of whatever
     * context was passed in.
     */
    protected val appContext = mContext.applicationContext
    /**
     * 播放链路回调统一在主线程派发。
     */
    protected val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Mirror of the service's list: filled from the service by refreshPlaylist, or sent to it by
     * pushPlaylistToBridge.
     */
    protected val playlist = mutableListOf<Audio>()
    /**
     * 下面这些 Stub 对象会传给播放服务，用于服务回调客户端监听。
     */
    private val stopListener = OnInnerStopListener()
    private val bufferingListener = OnInnerBufferingListener()
    private val musicChangeListener = OnInnerMusicChangeListener()
    private val statusChangeListener = OnInnereStatusChangeListener()

    init {
        // The bridge field was just initialised to null, so this reconnects exactly when an
        // AudioServer is already running, and the new player then adopts that service's playlist.
        if (isServiceRunning() && musicPlayerBridge == null) {
            connect()
        }
    }

    /**
     * 判断是否音乐播放服务正在运行
     */
    private fun isServiceRunning(): Boolean {
        val activityManager = appContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // A service counts as running when its component class name contains AudioServer's fully
        // qualified name.
        val runningServiceInfos = activityManager.getRunningServices(Integer.MAX_VALUE)
        return !runningServiceInfos.isNullOrEmpty() && runningServiceInfos.size > 0 &&
                runningServiceInfos.any { info -> info != null && info.service.className.contains(AudioServer::class.java.name) }
    }

    /**
     * 重新同步播放列表缓存。
     * 播放服务保存了真正的播放列表，客户端本地列表只是镜像。
     */
    fun refreshPlaylist(): MutableList<Audio> {
        // When disconnected the local list is returned untouched; when connected and the remote
        // list is null or empty, the mirror becomes empty. The returned object is the live
        // playlist itself.
        try {
            musicPlayerBridge?.let { remote ->
                musicListId = remote.musicListId
                val remoteList = remote.musicList
                playlist.clear()
                if (!remoteList.isNullOrEmpty()) {
                    playlist.addAll(remoteList)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return playlist
    }

    /**
     * 读取服务当前播放状态。
     */
    fun isBridgePlaying(): Boolean {
        // A missing bridge and a failed remote call both read as not playing.
        return try {
            musicPlayerBridge?.isPlaying ?: false
        } catch (e: RemoteException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 服务侧的缓冲事件统一在主线程分发给业务层监听器。
     */
    private fun dispatchBuffering(isBuffering: Boolean) {
        if (isBuffering) {
            bufferingListeners.forEach { it.onBufferingStart() }
        } else {
            bufferingListeners.forEach { it.onBufferingEnd() }
        }
    }

    /**
     * 切歌回调分发给监听器集合。
     */
    private fun dispatchMusicChange(index: Int, count: Int) {
        musicChangeListeners.forEach { it.onMusicChange(index, count) }
    }

    /**
     * 进度刷新会通知监听器集合和 progressListener，然后安排下一次刷新。
     */
    private fun dispatchProgress() {
        // Positions are read from the service on every tick, so each tick makes binder calls.
        if (progressListeners.isNotEmpty()) {
            val current = getCurrentPosition()
            val duration = getDuration()
            val buffered = getBufferedPercentage()
            progressListeners.forEach { it.onProgress(current, duration, buffered) }
        }
        val current = getCurrentPosition()
        val duration = getDuration()
        val buffered = getBufferedPercentage()
        progressListener?.onProgress(current, duration, buffered)
        // Re-arming here makes the loop self-sustaining. It ticks every PROGRESS_DELAY_MS until a
        // non-playing status or teardown removes the message, or until scheduleProgressUpdate
        // finds no listener or no bridge.
        scheduleProgressUpdate()
    }

    /**
     * 播放状态变化后，通知监听器集合以及 primaryListener / secondaryListener。
     *
     * 每次状态变化都要统一管理后台进度消息。
     */
    private fun dispatchStatusChange(status: Int) {
        // For example, status 1 keeps one tick queued, while status 4 (stopped) drops any queued
        // tick before the listeners run.
        if (status == STATUS_PLAYING) {
            scheduleProgressUpdate()
        } else {
            removeProgressMessages()
        }

        val listeners = statusListeners
        listeners.forEach { it.onStatusChange(status) }
        primaryListener?.onStatusChange(status)
        secondaryListener?.onStatusChange(status)
    }

    /**
     * 发起 Service 绑定。真正的服务 binder 在 onServiceConnected 之后才进入 musicPlayerBridge。
     */
    private fun connect() {
        // Marking the bind as a reconnect makes onServiceConnected call refreshPlaylist rather
        // than pushPlaylistToBridge.
        pendingConnect = true
        bindService()
    }

    /**
     * 播放器基础控制方法
     * 暂停
     */
    fun pause() {
        // Each control method calls the bridge directly when connected. Otherwise it defers
        // through runWhenConnected, and the private Task wrappers supply the Runnable that is
        // posted later.
        if (musicPlayerBridge != null) {
            pauseBridge()
        } else {
            runWhenConnected(::pauseTask)
        }
    }

    private fun pauseTask() {
        pauseBridge()
    }

    private fun pauseBridge() {
        try {
            musicPlayerBridge?.pause()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 播放
     */
    fun play() {
        if (musicPlayerBridge != null) {
            playBridge()
        } else {
            runWhenConnected(::playTask)
        }
    }

    fun playIndex(index: Int) {
        if (musicPlayerBridge != null) {
            playIndexBridge(index)
        } else {
            // A new lambda capturing index is created for each call.
            runWhenConnected { playIndexTask(index) }
        }
    }

    private fun playTask() {
        playBridge()
    }

    fun playIndexTask(index:Int) {
        playIndexBridge(index)
    }

    private fun playBridge() {
        try {
            musicPlayerBridge?.play()
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    private fun playIndexBridge(index: Int){
        try {
            musicPlayerBridge?.playIndex(index)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    /**
     * Called from onServiceConnected; if one registration throws, the registrations after it are
     * skipped.
     */
    private fun registerListeners() {
        musicPlayerBridge?.let { remote ->
            try {
                remote.registerOnStopListener(stopListener)
                remote.registerOnBufferingListener(bufferingListener)
                remote.registerOnStatusChangeListener(statusChangeListener)
                remote.registerOnMusicChangeListener(musicChangeListener)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun removeMusicChangeListener(listener: OnMusicChangeListener) {
        this.musicChangeListeners.remove(listener)
    }

    fun addMusicChangeListener(listener: OnMusicChangeListener) {
        // Duplicates are detected by equals, so adding the same listener twice leaves a single
        // entry.
        if (!this.musicChangeListeners.contains(listener)) {
            this.musicChangeListeners.add(listener)
        }
    }

    fun removePrimaryListener(listener: OnStatusChangeListener) {
        this.primaryListener = null
    }

    fun addProgressListener(listener: OnProgressListener) {
        if (!this.progressListeners.contains(listener)) {
            this.progressListeners.add(listener)
            // This starts ticks whenever a listener is added while connected, regardless of
            // playback status.
            this.scheduleProgressUpdate()
        }
    }

    fun removeProgressListener(listener: OnProgressListener) {
        this.progressListeners.remove(listener)
    }

    fun setProgressListener(listener: OnProgressListener) {
        this.progressListener = listener
    }

    fun setStatusListener(listener: OnStatusChangeListener) {
        // After this call the list holds exactly the given listener.
        this.statusListeners.clear()
        if (!this.statusListeners.contains(listener)) {
            this.statusListeners.add(listener)
        }
    }

    fun setPrimaryListener(listener: OnStatusChangeListener) {
        this.primaryListener = listener
    }

    fun setSecondaryListener(listener: OnStatusChangeListener) {
        this.secondaryListener = listener
    }

    /**
     * 重置
     */
    fun reset() {
        // Runs reset immediately when connected; otherwise it is deferred as the pending action,
        // which may start a bind.
        musicPlayerBridge?.let {
            it.reset()
        } ?: runWhenConnected(::resetBridge)

    }

    fun resetBridge() {
        musicPlayerBridge?.reset()

    }

    fun seek(position: Int) {
        try {
            // Unlike play or pause, a seek issued while disconnected is not deferred; it is simply
            // dropped.
            musicPlayerBridge?.setSeek(position)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 仅在有进度监听且服务已连接时安排下一次进度刷新。
     */
    private fun scheduleProgressUpdate() {
        // Removing first guarantees at most one MSG_PROGRESS is queued, however often this is
        // called.
        progressHandler.removeMessages(MSG_PROGRESS)
        if ((progressListeners.isNotEmpty() || this.progressListener != null) && musicPlayerBridge != null) {
            progressHandler.sendEmptyMessageDelayed(MSG_PROGRESS, PROGRESS_DELAY_MS)
        }
    }

    /**
     * 触发服务绑定与启动。
     */
    private fun bindService() {
        val connection = AudioServiceConnection()
        this.serviceConnection = connection
        val intent = Intent(appContext, AudioServer::class.java)
        // BIND_AUTO_CREATE creates the service for the binding, and startService also puts it in
        // the started state, so it keeps running after unbind until stopService is called.
        appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)
        appContext.startService(intent)
    }

    /**
     * 服务未连接时，先记住待执行动作，连接成功后再补执行。
     */
    private fun runWhenConnected(action: Runnable) {
        if (pendingAction != null) {
            mainHandler.removeCallbacks(action)
        }
        // Only one deferred action is held: a later call replaces an earlier one that has not yet
        // run. A bind is started only when none is in flight.
        pendingAction = action
        // A bind is started only when no connection object exists; otherwise the pending action
        // waits for the existing bind.
        if (serviceConnection == null) bindService()
    }

    fun releaseAll() {
        // Both are posted in order, so listeners receive STATUS_STOPPED, and progress ticks are
        // cancelled, before the bridge and connection are torn down.
        mainHandler.post(::dispatchStopStatus)
        mainHandler.post(::releaseService)
    }

    private fun dispatchStopStatus() {
        dispatchStatusChange(STATUS_STOPPED)
    }

    /**
     * 清理客户端持有的服务连接和 binder 引用。
     */
    private fun releaseService() {
        // Must run before musicPlayerBridge is nulled below, since it needs the remote to
        // unregister the Stubs.
        unregisterListeners()
        // Unbinding and stopping happen once a bind was made, connected or still in flight.
        if (serviceConnection != null) {
            val intent = Intent(appContext, AudioServer::class.java)
            serviceConnection?.let { appContext.unbindService(it) }
            appContext.stopService(intent)
        }
        removeProgressMessages()
        // Returning to the initial state means the next play or pause goes through
        // runWhenConnected and binds again.
        musicPlayerBridge = null
        serviceConnection = null
        pendingAction = null
        pendingConnect = false
    }

    /**
     * 从播放服务反注册客户端回调。
     */
    private fun unregisterListeners() {
        musicPlayerBridge?.let { remote ->
            try {
                remote.unregisterOnStopListener(stopListener)
                remote.unregisterOnBufferingListener(bufferingListener)
                remote.unregisterOnStatusChangeListener(statusChangeListener)
                remote.unregisterOnMusicChangeListener(musicChangeListener)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun clearListeners() {
        // Only the secondary and progress slots are cleared; the listener lists and the primary
        // slot are kept.
        secondaryListener=null
        progressListener=null
    }

    /**
     * 停止整个播放服务，而不只是暂停当前曲目。
     */
    fun stop(){
        // Stopping tears down the whole binding and the service via the same posted sequence as
        // releaseAll.
        releaseAll()
    }

    private fun removeProgressMessages() {
        progressHandler.removeMessages(MSG_PROGRESS)
    }

    private inner class OnInnerStopListener : IOnStopServiceListener.Stub() {
        override fun onStopService() {
            // releaseAll only posts to mainHandler, so calling it from the binder thread moves the
            // teardown onto the main thread.
            releaseAll()
        }
    }

    private inner class OnInnerBufferingListener : IOnBufferingListener.Stub() {
        override fun onBufferingStart() {
            // Binder callbacks run off the main thread, so dispatch is re-posted to the main
            // looper.
            mainHandler.post { dispatchBuffering(true) }
        }

        override fun onBufferingEnd() {
            mainHandler.post { dispatchBuffering(false) }
        }
    }

    private inner class OnInnerMusicChangeListener : IOnMusicChangeListener.Stub() {
        override fun onMusicChange(index: Int, total: Int) {
            mainHandler.post {
                dispatchMusicChange(index, total)
            }
        }
    }

    private inner class OnInnereStatusChangeListener : IOnStatusChangeListener.Stub() {
        override fun onStatusChange(status: Int) {
            mainHandler.post { dispatchStatusChange(status) }
        }
    }

    private inner class AudioServiceConnection : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            musicPlayerBridge = IMusicPlayerBridge.Stub.asInterface(service)
            // Applies any autoPlay value set before the connection existed.
            musicPlayerBridge?.setAutoPlay(autoPlay)
            registerListeners()
            // On a reconnect to a running service the remote playlist is adopted; on a fresh bind
            // the local list, if any, is sent.
            if (pendingConnect) {
                refreshPlaylist()
            } else {
                pushPlaylistToBridge()
            }
            pendingConnect = false
            // The deferred command is posted rather than run inline, so it executes after this
            // callback has returned.
            pendingAction?.let(mainHandler::post)
            pendingAction = null
        }

        override fun onServiceDisconnected(name: ComponentName) {
            // A lost connection is handled as a full release, including stopService, rather than
            // waiting for the service to come back.
            releaseAll()
        }
    }

    protected fun pushPlaylistToBridge() {
        musicPlayerBridge?.let { remote ->
            if (playlist.isNotEmpty()) {
                try {
                    remote.setMusicList(musicListId, playlist)
                } catch (e: RemoteException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * 获取当前播放位置
     */
    fun getCurrentPosition(): Long {
        return try {
            musicPlayerBridge?.currentPosition ?: 0L
        } catch (e: RemoteException) {
            e.printStackTrace()
            0L
        }
    }

    /**
     * 获取缓存进度
     */
    fun getBufferedPercentage(): Int {
        try {
            return musicPlayerBridge?.bufferedPercentage ?: 0
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
        return 0
    }

    /**
     * 根据索引获取播放音乐
     */
    fun getMusic(index: Int): Audio? {
        // Out-of-range indexes return null; for a list of size 3, index 3 or -1 gives null.
        if (index >= 0 && index < playlist.size) {
            return playlist[index]
        }
        return null
    }

    /**
     * 获取播放速度
     */
    fun getPlaySpeed(): Float {
        try {
            // Falls back to normal speed 1f when disconnected or when the remote call fails.
            return musicPlayerBridge?.playSpeed ?: 1f
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
        return 1f
    }

    /**
     * 获取正在播放的歌曲总时长
     */
    fun getDuration(): Long {
        try {
            // Reads 0 when disconnected or when the remote call fails.
            return musicPlayerBridge?.duration ?: 0
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
        return 0
    }

    /**
     * 获取当前播放歌曲的状态 是否在播放
     */
    fun isPlaying(): Boolean {
        musicPlayerBridge?.let {
            try {
                return it.isPlaying()
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
        return false
    }

    /**
     * 设置播放列表及其 id；首项与当前列表相同时不做替换，
     * 服务已连接时同步给服务侧。
     */
    fun setPlaylistAndId(listId: String?, list: List<Audio>?) {
        // The list is replaced only when it is non-empty and its first id differs case-sensitively
        // from the current first id. For example, with a current first id "a", a new list starting
        // with "a" is ignored even if the rest differs, while one starting with "b" replaces it.
        if (!list.isNullOrEmpty() && (playlist.size <= 0 || !playlist[0].id.equals(list[0].id, ignoreCase = false))) {
            musicListId = listId
            playlist.clear()
            playlist.addAll(list)
            if (musicPlayerBridge != null) {
                pushPlaylistToBridge()
            }
        }
    }

    fun setPlaylist(list: List<Audio>?) {
        // Same replacement rule, but with a null list id.
        setPlaylistAndId(null, list)
    }

    fun setPlaySpeed(speed: Float) {
        try {
            musicPlayerBridge?.setPlaySpeed(speed)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * Compared against the status ints the service passes to onStatusChange; MSG_PROGRESS
         * shares the value 1 but lives only in progressHandler's message space.
         */
        private const val STATUS_PLAYING = 1
        private const val STATUS_STOPPED = 4
        private const val MSG_PROGRESS = 1
        /**
         * Interval between progress ticks, in milliseconds.
         */
        private const val PROGRESS_DELAY_MS = 1_000L
    }
}
