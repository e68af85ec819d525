/*
 * Binds a launch advertisement into a recycler item. The media comes from a locally cached file
 * whose path is built from the item's url. Video items show their first frame and a muted,
 * auto-playing player; other items load the cached image. Each bind stores its player and image
 * view under the url, so initVideoPlayer and loadImage can later restart playback or reload the
 * image for that url. The skip button and the enter view hand control back through nextListener
 * and finishListener.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import androidx.lifecycle.LifecycleOwner
import com.bumptech.glide.request.RequestOptions
import com.zenbefen.android.lib_architecture.model.Launch
import com.zenbefen.android.lib_base.R
import com.zenbefen.android.lib_hogeview.view.HogeImageView
import com.zenbefen.android.lib_hogeview.view.player.BaseVideoPlayer

class AdvertisementHolder(
    context: Context,
    private val finishListener: () -> Unit,
    private val nextListener: (Boolean) -> Unit
) : BaseBindingItem<Launch, RecyclerItemHomeAdvertisementBinding>(context) {

    private val enterAnimation = StickyEvent<String>("pag/launcher_advertisement_enter.pag")
    val skipTextLiveData = StickyEvent<String>()

    /**
     * Both maps are keyed by bean.url and filled only by bindItem; initVideoPlayer and loadImage
     * do nothing for a url that was never bound.
     */
    private val videoPlayers = mutableMapOf<String, BaseVideoPlayer>()
    private val imageViews = mutableMapOf<String, HogeImageView>()

    override fun getLayoutId(): Int {
        return com.zenbefen.android.lib_architecture.R.layout.recycler_item_home_advertisement
    }

    override fun bindItem(binding: RecyclerItemHomeAdvertisementBinding, bean: Launch) {
        // Without a url there is no cache path and no map key, so the item is left unbound.
        if (bean.url == null) return

        val localPath = FileUtilsHolder.utils.joinPath(
            ConfigCenter.advertDir, ConfigCenter.buildCacheFileName(bean.url)
        )

        if (bean.mtype == "video") {
            // 显示第一帧
            val frame = extractVideoFrame(localPath)
            // A null frame, for example from a file that cannot be opened, leaves the image view
            // as it was; the video then covers it.
            if (frame != null) {
                binding.advertisement.setImageBitmap(frame)
            }

            binding.videoContainer.hideIf(false)
            // A view bound again drops the player of its earlier bind.
            (binding.videoContainer.getChildAt(0) as? BaseVideoPlayer)?.reset()
            binding.videoContainer.removeAllViews()
            val videoPlayer = DefaultVideoPlayer(ctx())
            videoPlayer.setPlayBean(PlayBean(localPath).apply {
                isDisableComplete = false
                isAutoPlay = true
                isMuted = true
            })
            binding.videoContainer.addView(
                videoPlayer,
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
            // Registering the player lets initVideoPlayer restart it later by url.
            videoPlayers[bean.url] = videoPlayer
        } else {
            binding.videoContainer.hideIf(true)
            ImageLoader.loadImage(binding.advertisement.context, localPath, binding.advertisement, null)
        }
        // Stored for both kinds: for video it is the first-frame cover that initVideoPlayer hides,
        // and for images it is the target that loadImage reloads.
        imageViews[bean.url] = binding.advertisement

        binding.clEnter.hideIf(bean.link.isNullOrEmpty())

        binding.linkTextView.text =
            if (bean.link_text.isNullOrEmpty()) "点击跳转详情页" else bean.link_text

        val isOver = bean.param?.is_over()
        // The condition is true only when is_over is present and differs from "1"; a missing param
        // or is_over gives false.
        binding.skip.hideIf(isOver != null && isOver != "1")
        // A missing param or time falls back to 5, which is then formatted into the skip text
        // below.
        val time = bean.param?.time?.toInt() ?: 5
        binding.skipText = skipTextLiveData
        binding.enterAnimation = enterAnimation
        // The context must be a LifecycleOwner, or this cast throws ClassCastException.
        binding.lifecycleOwner = ctx() as LifecycleOwner
        skipTextLiveData.emit(
            String.format(
                ctx().resources.getString(R.string.hmas_skip_time_out), time
            )
        )

        binding.enterView.setRepeatCount(0)
        binding.enterView.play()

        binding.skip.setOnClickListener {
            // Passes true only when is_over_all equals "1"; null or any other value passes false.
            nextListener.invoke(bean.param?.is_over_all() == "1")
        }

        binding.enterView.setOnClickListener {
            VideoPlayerController.instance().detachPlayer(ctx())
            // An empty link is stored as null, the same as a missing one.
            ConfigCenter.newsPath = if (bean.link.isNullOrEmpty()) null else bean.link
            finishListener.invoke()
        }
    }

    /**
     * Returns the sync frame closest to 1 microsecond, which is the start of the video. The
     * retriever is released on every path, and exceptions other than IllegalArgumentException
     * still propagate after the release.
     */
    fun extractVideoFrame(path: String): Bitmap? {
        val retriever = MediaMetadataRetriever()
        try {
            // setDataSource throws IllegalArgumentException for a path it cannot open: no frame.
            retriever.setDataSource(path)
            return retriever.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
        } catch (e: IllegalArgumentException) {
            return null
        } finally {
            retriever.release()
        }
    }

    /**
     * Returns early for a null or empty url and for a url that has no player from bindItem.
     */
    fun initVideoPlayer(url: String?) {
        if (TextUtils.isEmpty(url)) return
        if (videoPlayers[url] == null) return

        val localPath = FileUtilsHolder.utils.joinPath(
            ConfigCenter.advertDir, ConfigCenter.buildCacheFileName(url!!)
        )

        val bean = PlayBean(localPath).apply {
            isDisableComplete = false
            isAutoPlay = true
            isMuted = true
        }
        videoPlayers[url]!!.restartPlay()
        videoPlayers[url]!!.setPlayerListener(object : PlayerListener {
            // When playback moves on, the cover image is hidden after 100 ms, posted to the view's
            // own thread.
            override fun onPlayNext() {
                DelayedTaskScheduler().schedule({
                    imageViews[url]?.post {
                        imageViews[url]?.visibility = View.GONE
                    }
                }, 100L)
            }

            override fun onPlayCompleted() {

            }

            override fun onPlayError(code: Int, message: String) {

            }

            override fun onPlayPrepare() {

            }

            override fun onPlayStart(isSuccess: Boolean) {

            }
        })
    }

    /**
     * skipMemoryCache(true) makes Glide decode the file again instead of reusing a bitmap held in
     * memory, so a rewritten cache file shows its new content.
     */
    fun loadImage(url: String) {
        val localPath = FileUtilsHolder.utils.joinPath(
            ConfigCenter.advertDir, ConfigCenter.buildCacheFileName(url)
        )
        imageViews[url]?.let {
            ImageLoader.loadImage(it.context, localPath, it, RequestOptions().skipMemoryCache(true))
        }
    }
}
