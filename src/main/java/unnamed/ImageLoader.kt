package unnamed

import android.content.Context
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * Loads images into views with Glide, with the app's default placeholder options.
 */
object ImageLoader {
    private var defaultOptions = RequestOptions()

    fun setDefaultOptions(options: RequestOptions) {
        defaultOptions = options
    }

    /** Loads a URL, a path or a File. */
    fun load(context: Context, source: Any?, imageView: ImageView) = loadImage(context, source, imageView)

    fun loadImage(context: Context, source: Any?, imageView: ImageView, options: RequestOptions? = null) {
        Glide.with(context).load(source).apply(options ?: defaultOptions).into(imageView)
    }

    fun loadPlaceholder(context: Context, @DrawableRes resId: Int, imageView: ImageView) {
        Glide.with(context).load(resId).into(imageView)
    }
}
