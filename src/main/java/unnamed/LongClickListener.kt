package unnamed

import android.view.View

/** Told of a long press on a view; true when it took it. */
fun interface LongClickListener {
    fun onLongClick(v: View?): Boolean
}
