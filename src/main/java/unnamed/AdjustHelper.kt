/*
 * Turns a video's surface by the rotation its stream reports.
 */
package unnamed

import android.content.Context
import android.view.TextureView
import android.view.View

/** Turns a video's picture by the rotation its stream reports. */
object AdjustHelper {
    fun applyRotation(context: Context, player: View, textureView: TextureView?, rotation: Int, animate: Boolean) {
        // Sets the view's rotation in degrees; 90 turns it a quarter turn clockwise. Nothing
        // happens when there is no texture view.
        textureView?.rotation = rotation.toFloat()
    }
}
