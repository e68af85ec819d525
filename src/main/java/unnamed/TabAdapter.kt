/*
 * A base for tab bars: subclasses give the tab count and each icon. They may override the
 * defaults: first tab 0, no overlay view, the "normal" style and zero sizes.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View

/**
 * The tabs of a tab bar over its [data]: how many, which is selected first, each one's icon and
 * the view that plays over a selected icon, the bar's style ("normal", "selectBump" or
 * "middleBump") and the sizes of the icons and the bump (0 fills the tab).
 */
abstract class TabAdapter<T>(val data: T) {
    abstract fun count(): Int

    abstract fun iconDrawable(index: Int, context: Context): Drawable?

    open fun defaultIndex() = 0

    open fun createView(index: Int, context: Context): View? = null

    open fun type() = "normal"

    open fun bumpHeight() = 0

    open fun bumpOffset() = 0

    open fun itemWidth() = 0

    open fun itemHeight() = 0
}
