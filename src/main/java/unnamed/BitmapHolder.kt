/*
 * A mutable box for a bitmap, null until something sets it.
 */
package unnamed

import android.graphics.Bitmap

/** A bitmap that a download fills in. */
class BitmapHolder {
    var bitmap: Bitmap? = null
}
