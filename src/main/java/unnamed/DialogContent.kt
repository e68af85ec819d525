/*
 * Adds a view over the whole content area of the activity behind a context, matching its parent in
 * both directions, and removes it again.
 */
package unnamed

import android.content.Context
import android.view.View
import android.view.ViewGroup

/** Hosts a player over its activity's whole content while it is fullscreen. */
class DialogContent {
    fun attach(context: Context, view: View) {
        // Nothing is added when no activity or content view is found.
        val content = SystemUtil.findActivity(context)?.findViewById<ViewGroup>(android.R.id.content) ?: return
        content.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    fun detach(context: Context, view: View) {
        (view.parent as? ViewGroup)?.removeView(view)
    }
}
