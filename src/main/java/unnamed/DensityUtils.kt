/*
 * Converts dp to px and back, toggles visibility, and draws views into bitmaps. The shared density
 * starts from the system display metrics until init replaces it with the app context's value. The
 * rounding members add 0.5 and truncate, while the top-level dpToPx returns an unrounded Float.
 * DensityUtil and ScreenUtil are other names for the object.
 */
package unnamed

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

/**
 * Sizes in dp and px, and showing or hiding views.
 */
object DensityUtils {
    /**
     * This holds the system density until init runs, and it is what dpToPx and the top-level
     * helpers use.
     */
    internal var density = Resources.getSystem().displayMetrics.density
        private set

    fun init(context: Context) {
        density = context.resources.displayMetrics.density
    }

    fun dp(value: Number): Int = dpToPx(value)

    fun dp2px(value: Number): Int = dpToPx(value)

    /**
     * This reads the given context's density directly, not the stored one.
     */
    fun dp2px(context: Context, value: Float): Int =
        (value * context.resources.displayMetrics.density + 0.5f).toInt()

    /**
     * At density 2.75, 10 dp gives 27.5 + 0.5 = 28. Negative values truncate toward zero: -1 at
     * density 2 gives -1.5, which becomes -1.
     */
    fun dpToPx(value: Number): Int = (value.toFloat() * density + 0.5f).toInt()

    fun px2dp(context: Context, px: Number): Int =
        (px.toFloat() / context.resources.displayMetrics.density + 0.5f).toInt()

    fun gone(view: View) {
        view.visibility = View.GONE
    }

    fun visible(view: View) {
        view.visibility = View.VISIBLE
    }

    /** What the view shows now, drawn into a bitmap of its size. */
    fun getBitmap(view: View): Bitmap {
        // A view not yet laid out has width or height 0, and createBitmap throws for 0, so each
        // side is raised to at least 1.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }
}

typealias DensityUtil = DensityUtils
typealias ScreenUtil = DensityUtils

/**
 * Unlike the member dpToPx, this is not rounded: 10 at density 2.75 gives 27.5.
 */
fun dpToPx(value: Number): Float = value.toFloat() * DensityUtils.density

fun Int.dpToPx(): Int = DensityUtils.dpToPx(this)

/**
 * This calls the top-level Float version, so the result is unrounded too.
 */
fun Float.dpToPxF(): Float = dpToPx(this)

fun View.hideIf(hide: Boolean) {
    visibility = if (hide) View.GONE else View.VISIBLE
}

/** Animates the view's layout size to [width] x [height] pixels. */
fun View.animateSize(width: Int, height: Int) {
    // A view without layout params is left alone.
    val params = layoutParams ?: return
    val fromWidth = this.width
    val fromHeight = this.height
    ValueAnimator.ofFloat(0f, 1f).apply {
        addUpdateListener {
            val f = it.animatedValue as Float
            // From a width of 100 to 300, the halfway frame (f = 0.5) gives 200. Each frame writes
            // the params back so the view lays out again.
            params.width = (fromWidth + (width - fromWidth) * f).toInt()
            params.height = (fromHeight + (height - fromHeight) * f).toInt()
            layoutParams = params
        }
        start()
    }
}
