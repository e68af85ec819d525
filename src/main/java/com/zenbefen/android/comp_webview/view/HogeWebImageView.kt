/*
 * An image view that starts with clicks and long clicks turned off and hands its long-click
 * handling to one optional listener.
 */
package com.zenbefen.android.comp_webview.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.zenbefen.android.lib_hogeview.view.HogeImageView
import unnamed.LongClickListener

class HogeWebImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HogeImageView(context, attrs, defStyleAttr),
    LongClickListener {
    /**
     * Starts neither clickable nor long-clickable. onLongClick only forwards to the listener set
     * through setLongClickListener.
     */
    init {
        this.isClickable = false
        this.isLongClickable = false
    }

    /**
     * This is not the View's own long-click listener, and setting it leaves isLongClickable at the
     * false value set in init.
     */
    private var longClickListener: LongClickListener? = null

    override fun onLongClick(v: View?): Boolean {
        if (longClickListener != null) {
            return longClickListener!!.onLongClick(v)
        }
        return false
    }

    /**
     * Passing null removes the listener, after which onLongClick returns false.
     */
    fun setLongClickListener(listener: LongClickListener?) {
        this.longClickListener = listener
    }
}
