/*
 * Builds Android views for content items of type image, video or audio, reading each item's
 * settings from the JSON block stored under the item's name. getOrCreateView is the entry point:
 * it returns a view cached on the web view under that name, or creates one by type and caches it.
 * A video first shows a preview with a play icon; clicking it overlays an autoplaying player in
 * the same parent, and the player's listener removes that overlay when playback stops. The player
 * container's clickable flag also serves as state: ClickableVisibilityListener sets it and
 * onPlayerContainerClick reads it.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.android.hoge.webview_java.framework.external.HogeWebView
import com.zenbefen.android.comp_webview.view.HogeWebImageView
import com.zenbefen.android.lib_architecture.R
import com.zenbefen.android.lib_architecture.util.NewsDetailViewWrapper
import com.zenbefen.android.lib_hogeview.model.RenderBeanItem
import com.zenbefen.android.lib_hogeview.view.HogeImageView
import com.zenbefen.android.lib_hogeview.view.audio.progressview.BaseAudioView
import org.json.JSONObject

class RenderViewFactory {

    companion object {
        /**
         * 根据 JSON 配置动态创建视图
         */
        fun getOrCreateView(
            hogeWebView: HogeWebView,
            renderBeanItem: RenderBeanItem,
            hmasData: org.json.JSONObject,
            imageIndex: Int,
            imagesJson: String,
            viewWidth: Int?,
            viewHeight: Int?
        ): View? {
            val context = hogeWebView.context
            var view: View? = null
            //先从hogeWebView中拿，拿到后就不创建了
            if ( hogeWebView.getCachedView(renderBeanItem.name)!=null) {
                // The cache is keyed only by name, so a later call with a different index or size
                // gets back the view built the first time.
                view =  hogeWebView.getCachedView(renderBeanItem.name)
            } else {
                // Unknown types give null, and that null is still cached; because a null lookup
                // falls through to this branch, the next call tries to build the view again.
                view = when (renderBeanItem.type) {
                    "image" -> {
                        createImageView(context, renderBeanItem, hmasData, imageIndex, imagesJson, viewWidth, viewHeight)
                    }

                    "video" -> {
                        createVideoView(context, renderBeanItem, hmasData)
                    }


                    "audio" -> {
                        createAudioView(context, renderBeanItem, hmasData)
                    }

                    else -> null
                }
                //用完后放入hogeWebView，方便再次使用
                hogeWebView.putCachedView(renderBeanItem.name, view)
            }

            return view
        }


        /**
         * 创建图片视图，点击跳转，长按识别二维码
         */
        fun createImageView(context: Context,item: RenderBeanItem, data: org.json.JSONObject,index: Int, hmasImages: String,viewWidth:Int?,viewHeight:Int?): View {
            val imageView = HogeWebImageView(context)
            imageView.apply { scaleType = ImageView.ScaleType.CENTER_CROP }
            // Shadows the item parameter with its JSON block; getJSONObject throws JSONException
            // when data has no key for the name.
            val item = data.getJSONObject(item.name)
            // A finishing Activity gets the bare view back, with no image load and no listeners.
            if (context is Activity && context.isFinishing) {
                return imageView
            }
            // The URL from buildImageUrl goes to ActivityUtils.getScaledImageUrl together with the
            // target width and height, which may be null.
            val url = ActivityUtils.getScaledImageUrl(buildImageUrl(item), viewWidth, viewHeight, false)
            ImageLoader.load(context,url,imageView)

            imageView.setOnClickListener { onImageClick(item, index, context, hmasImages, it) }

            imageView.setLongClickListener { onImageLongClick(imageView, context, it) }

            // These calls come after the listeners because setOnClickListener makes a view
            // clickable; the image ends up with both flags off.
            imageView.setClickable(false)
            imageView.setLongClickable(false)

            return imageView
        }


        /**
         * 构建视频预览图 URL
         */
        fun buildIndexPicUrl(indexPicData: org.json.JSONObject?): String? {
            if (indexPicData == null) return null

            // Any missing key becomes an empty string, so dir, path and filepath are optional.
            val host = indexPicData.takeIf { it.has("host") }?.getString("host") ?: ""
            val dir = indexPicData.takeIf { it.has("dir") }?.getString("dir") ?: ""
            val path = indexPicData.takeIf { it.has("path") }?.getString("path") ?: ""
            val filepath = indexPicData.takeIf { it.has("filepath") }?.getString("filepath") ?: ""
            val filename = indexPicData.takeIf { it.has("filename") }?.getString("filename") ?: ""

            // Host and filename are both required: host "h/" and filename "v.jpg" with no other
            // keys give "h/v.jpg", while host alone gives null.
            return if (host.isNotEmpty() && filename.isNotEmpty()) {
                "$host$dir$path$filepath$filename"
            } else {
                null
            }
        }

        /**
         * 创建视频预览视图（预览图 + 中央播放图标），点击后在其上叠加播放器
         */
        fun createVideoView(context: Context, item: RenderBeanItem, data: org.json.JSONObject): View {
            val container = android.widget.RelativeLayout(context)
            // 预览图 ImageView
            val previewImage = HogeImageView(context)
            // Without a JSON block for the name, the preview gets no background or image, but the
            // container is still built around it.
            if (data.has(item.name)) {
                val videoData = data.getJSONObject(item.name)
                // Any exception while reading indexpic, such as a value that is not an object,
                // becomes null, so the placeholder is loaded instead.
                val indexPicUrl: String? = try {
                    val indexPicData =
                        if (videoData.has("indexpic")) videoData.getJSONObject("indexpic") else null
                    buildIndexPicUrl(indexPicData)
                } catch (e: Exception) {
                    null
                }
                previewImage.setBackgroundColor(Color.parseColor("#f5f6f8"))

                previewImage.scaleType = ImageView.ScaleType.CENTER_CROP


                // This early return hands back the bare preview rather than the container, so no
                // play icon or click handler is attached.
                if (context is Activity && context.isFinishing) {
                    return previewImage
                }

                if (indexPicUrl == null || indexPicUrl.isEmpty()) {
                    ImageLoader.loadPlaceholder(
                        context,
                        R.drawable.hmas_image_placeholder,
                        previewImage
                    )
                } else {
                    ImageLoader.load(context,indexPicUrl,previewImage)
                }
            }

            // play_icon
            val playIcon = HogeImageView(context)
            // Also reached when data had no block; in this case an empty container is returned.
            if (context is Activity && context.isFinishing) {
                Logger.log("RenderViewUtil", "终止构建视频预览图")
                return container
            }
            ImageLoader.loadPlaceholder(
                context,
                R.drawable.hmas_video_play,
                playIcon
            )

            // The preview is added before the icon, so the icon, as the later child, is drawn on
            // top of it.
            container.addView(
                previewImage, RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )

            // 中央播放图标 ← 在 previewImage 上
            val iconParams = RelativeLayout.LayoutParams(150, 150)
            // The icon is 150 by 150 pixels, centred over the full-size preview.
            iconParams.addRule(RelativeLayout.CENTER_IN_PARENT)
            playIcon.scaleType = ImageView.ScaleType.FIT_XY

            container.addView(playIcon, iconParams)

            // The click passes the container itself, whose parent and layout params
            // onVideoPlaceholderClick reuses for the player.
            container.setOnClickListener { onVideoPlaceholderClick(context, item, data, it) }

            // Comes after setOnClickListener, which would otherwise leave the container clickable.
            container.setClickable(false)

            return container

        }


        /**
         * 创建视频播放器视图(VideoPlayer)
         */
        fun createVideoPlayer(context: Context,item: RenderBeanItem, data: org.json.JSONObject,autoPlay: Boolean): View {
            val container = NewsDetailViewWrapper(context)

            // 创建 VideoPlayer 实例
            val videoPlayer = DefaultVideoPlayer(context)
            // From here on, the wrapper's clickable flag follows the player's control layer: true
            // while it is visible, false while it is hidden.
            videoPlayer.onUiVisibleListener = ClickableVisibilityListener(container)

            container.setClickable(false)

            container.setOnClickListener { onPlayerContainerClick(videoPlayer, it) }


            videoPlayer.tag = "video"
            videoPlayer.id = View.generateViewId()


            // When playback stops, the listener empties the wrapper and detaches it from its
            // parent, which uncovers the preview again when this player was overlaid on one.
            videoPlayer.setPlayerListener(PlayerStateListener(container))

            // 解析视频 URL 和标题
            if (data.has(item.name)) {
                val videoData =
                    data.getJSONObject(item.name)
                // getString throws JSONException if video_url or title is missing, so both keys
                // are required once the block exists.
                val videoUrl = videoData.getString("video_url")
                val videoBean = PlayBean(videoUrl)
                videoBean.setId("")
                val title = videoData.getString("title")
                videoBean.setTitle(title)

                videoPlayer.setPlayBean(videoBean)

                // autoPlay is true when called from the placeholder click, so the overlay starts
                // playing at once.
                if (autoPlay) {
                    videoPlayer.play()
                }
            }


            container.addView(
                videoPlayer,
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
            // Resets the flag that setOnClickListener turned on, so the wrapper starts in the
            // hidden-controls state until the visibility listener changes it.
            container.setClickable(false)
            container.setEnabled(false)
            return container

        }

        /**
         * 创建音频视图
         */
        fun createAudioView(context: Context, item: RenderBeanItem, data: org.json.JSONObject): View {

            var audioView =  BaseAudioView(context)
            audioView.tag = "audio"

            // The audio URL is read from the video_url key and passed on under the m3u8 key with
            // an empty id; without a block for the name, the view is returned without resetView or
            // initView being called.
            if (data.has(item.name)) {
                val audioData = data.getJSONObject(item.name)
                val audioUrl = audioData.getString("video_url")
                val title  = audioData.getString("title")
                audioView.resetView()
                audioView.initView(context)
                val item : MutableMap<String, String?> = mutableMapOf("m3u8" to audioUrl, "title" to title, "id" to "")
                audioView.videoUrl = item

            }
            return  audioView
        }





        fun onVideoPlaceholderClick(context: Context, item: RenderBeanItem, data: org.json.JSONObject, container: View) {
            //在预览图的位置叠加一个自动播放的播放器

            val parent = container.parent as ViewGroup
            // The cast above throws if the placeholder has no parent, so it must be attached when
            // clicked.
            val videoPlayer = createVideoPlayer(context,item, data,true)
            // Copying the translations and layout params, and adding the player last, places it
            // over the preview in the same parent; the preview stays underneath.
            videoPlayer.translationX = container.translationX
            videoPlayer.translationY = container.translationY
            parent.addView(videoPlayer, container.layoutParams)
        }

        /**
         * 获取图片的点击跳转链接
         */
        fun getOutLink(item: org.json.JSONObject, index: Int): String {
            // A missing key gives an empty string, which onImageClick treats as no link.
            return if (item.has("outlink")) item.getString("outlink") else ""
        }


        fun onImageClick(item: org.json.JSONObject, index: Int, context: Context, hmasImages: String,view: View) {
            //有外链则跳转外链，否则打开图集浏览

            var hmasUrl  = getOutLink(item, index)
            // A blank outlink opens the photo browser. The images string goes into the route
            // encoded, so that its & # + and % stay in the value.
            if (hmasUrl.isBlank()) {
                // A whitespace-only outlink also lands here; for example, images "a&b" at index 2
                // go into the route as images=a%26b.
                hmasUrl = "hmas://tuji/f_photo_browser?index=$index&images=${Uri.encode(hmasImages)}"
            }

            Router.open(hmasUrl,context)
        }

        fun onImageLongClick(imageView: HogeWebImageView, context: Context, view: View?): Boolean {
            //长按时识别图片中的二维码，并弹出操作菜单

            Logger.log("RenderViewUtil", "长按图片")
            // The bitmap is taken from the view as currently drawn, and the menu is built inside
            // the decode callback, so every action uses its result.
            CommonMethods.decodeQrCode(DensityUtils.getBitmap(imageView)) { result -> val itemList: MutableList<ActionItem> = java.util.ArrayList()
                Logger.log("RenderViewUtil", "扫码结果为: $result")
                // Declared before the actions so their lambdas can dismiss the dialog, which is
                // assigned only after the list is complete.
                var dialog: ActionSheetDialog? = null
                itemList.add(
                    ActionItem("保存到相册") {
                        Logger.log("RenderViewUtil", "保存到相册")
                        // The save action takes a fresh bitmap of the view at the moment it is
                        // tapped.
                        FileUtils.saveBitmapToAlbum(
                            context,
                            DensityUtils.getBitmap(imageView)
                        )
                        dialog?.dismiss()
                    }
                )
                // The QR option is added only for a non-null, non-empty result; saving is always
                // offered.
                if (!TextUtils.isEmpty(result)) {
                    itemList.add(ActionItem("识别二维码") {
                        Logger.log(
                            "RenderViewUtil",
                            "识别二维码: $result"
                        )
                        Router.open(result, context)
                        dialog?.dismiss()
                    })
                }
                dialog = ActionSheetDialog(context, itemList, "取消")
                dialog?.show()
                dialog?.window?.setGravity(Gravity.BOTTOM)
            }
            // Returns true whatever the decode result is.
            return true
        }

        fun onPlayerContainerClick(videoPlayer : DefaultVideoPlayer, container: View) {
            //控制层隐藏（container 不可点击）时，点击container暂停视频。
            if (!container.isClickable()) {
                videoPlayer.pause()
            }
        }


        fun buildImageUrl(item: org.json.JSONObject): String {
            // Missing keys become empty strings and drop out of the result: host "h/", filepath
            // "p/" and filename "f.jpg" give "h/p/f.jpg".
            val host = if (item.has("host")) item.getString("host") else ""
            val filepath = if (item.has("filepath")) item.getString("filepath") else ""
            val filename = if (item.has("filename")) item.getString("filename") else ""
            return "$host$filepath$filename"
        }

        /**
         * 播放器状态监听
         */
        class PlayerStateListener(private val wrapper: NewsDetailViewWrapper) : PlayerListener {
            /**
             * Runs on every stop, whether closed is true or not.
             */
            override fun onStop(closed: Boolean) {
                //释放掉view的所有内容
                wrapper.removeAllViews()
                //视频关闭后，将wrapper从父布局中移除
                if (wrapper.getParent() != null) {
                    (wrapper.getParent() as ViewGroup).removeView(wrapper)
                }
            }

            /**
             * The remaining callbacks do nothing.
             */
            override fun onPreparing() {
            }

            override fun onPlaying() {
            }

            override fun onComplete() {
             // 播放完成
            }

            override fun onError(
                errorCode: Int, errorMessage: String?
            ) {

            }
        }

        class ClickableVisibilityListener(private val wrapper: NewsDetailViewWrapper) : UiVisibleListener {

            //UI层中有播放控制按钮的view出现或者消失后，修改wrapper的点击属性。wrapper的点击属性用处，跟onPlayerContainerClick有关联。
            override fun onVisibleChanged(visible: Boolean) {
                wrapper.setClickable(visible)
            }
        }

    }

}
