package unnamed

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import java.io.File

/** What a media callback gets: the taken File, the picked Files, or "" / none on a cancel. */
interface Callback {
    fun onSuccess(data: Any?)
    fun onError(throwable: Throwable)
}

/** Gets the result of a pick, or its cancel. */
interface MediaResultListener<T> {
    fun onResult(result: ArrayList<T>?)
    fun onCancel()
}

/** The kinds of media a pick offers. */
object MediaType {
    fun image() = SelectMimeType.ofImage()

    fun video() = SelectMimeType.ofVideo()
}

/** PictureSelector's thumbnails, through Glide. */
class ImageLoaderEngine private constructor() : ImageEngine {
    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    override fun loadImage(context: Context, imageView: ImageView, url: String, maxWidth: Int, maxHeight: Int) {
        Glide.with(context).load(url).override(maxWidth, maxHeight).into(imageView)
    }

    override fun loadAlbumCover(context: Context, url: String, imageView: ImageView) = loadImage(context, url, imageView)

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) = loadImage(context, url, imageView)

    override fun pauseRequests(context: Context) {
        Glide.with(context).pauseRequests()
    }

    override fun resumeRequests(context: Context) {
        Glide.with(context).resumeRequests()
    }

    companion object {
        fun create() = ImageLoaderEngine()
    }
}

/**
 * Takes a photo or picks media with PictureSelector: the camera answers with the File taken, the
 * gallery with the list of Files picked.
 */
class MediaPicker private constructor(private val activity: Activity?) {
    private var camera = false
    private var mimeType = MediaType.image()
    private var front = false
    private var engine: ImageEngine = ImageLoaderEngine.create()
    private var maxCount = 1
    private var maxVideoCount = 1
    private var minVideoCount = 0
    private var minCount = 0

    fun openCamera(type: Int) = apply { camera = true; mimeType = type }

    fun openGallery(type: Int) = apply { camera = false; mimeType = type }

    fun frontCamera(front: Boolean) = apply { this.front = front }

    fun imageEngine(engine: ImageEngine) = apply { this.engine = engine }

    fun maxCount(count: Int) = apply { maxCount = count }

    fun maxVideoCount(count: Int) = apply { maxVideoCount = count }

    fun minVideoCount(count: Int) = apply { minVideoCount = count }

    fun minCount(count: Int) = apply { minCount = count }

    fun start(callback: Callback) {
        val selector = PictureSelector.create(activity ?: return callback.onError(IllegalStateException("no activity")))
        val listener = object : OnResultCallbackListener<LocalMedia> {
            override fun onResult(result: ArrayList<LocalMedia>) {
                val files = result.map { File(it.realPath) }
                callback.onSuccess(if (camera) files.firstOrNull() ?: "" else files)
            }

            override fun onCancel() {
                callback.onSuccess(if (camera) "" else emptyList<File>())
            }
        }
        if (camera) {
            selector.openCamera(mimeType).isCameraAroundState(front).forResult(listener)
        } else {
            selector.openGallery(mimeType).setImageEngine(engine).setMaxSelectNum(maxCount).setMaxVideoSelectNum(maxVideoCount).setMinVideoSelectNum(minVideoCount).setMinSelectNum(minCount).forResult(listener)
        }
    }

    companion object {
        fun with(activity: Activity?) = MediaPicker(activity)
    }
}
