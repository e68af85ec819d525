/*
 * Stand-in for EasyFloat (com.lzf.easyfloat, not served): a floating view over the current
 * activity. Builder collects the layout, gravity, offsets, border, drag and callbacks; show() puts
 * the view over the activity's content, and a drag moves it within the border. Only the members the
 * app calls are here; c() is one whose real name is not known: it lays the view out again.
 */
package com.lzf.easyfloat

import android.app.Activity
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.lzf.easyfloat.enums.ShowPattern

class EasyFloat private constructor() {
    class Callbacks {
        internal var onCreate: ((Boolean, String?, View?) -> Unit)? = null
        internal var onShow: ((View) -> Unit)? = null
        /**
         * Kept but never called here, as the builder has no hide or dismiss; EasyFloat calls them
         * when the float is hidden or dismissed.
         */
        internal var onHide: ((View) -> Unit)? = null
        internal var onDismiss: (() -> Unit)? = null
        internal var onTouch: ((View, MotionEvent) -> Unit)? = null
        internal var onDrag: ((View, MotionEvent) -> Unit)? = null
        internal var onDragEnd: ((View) -> Unit)? = null

        fun createResult(action: (Boolean, String?, View?) -> Unit) { onCreate = action }
        fun show(action: (View) -> Unit) { onShow = action }
        fun hide(action: (View) -> Unit) { onHide = action }
        fun dismiss(action: () -> Unit) { onDismiss = action }
        fun touchEvent(action: (View, MotionEvent) -> Unit) { onTouch = action }
        fun drag(action: (View, MotionEvent) -> Unit) { onDrag = action }
        fun dragEnd(action: (View) -> Unit) { onDragEnd = action }
    }

    class Builder internal constructor(private val activity: Activity) {
        private var tag: String? = null
        private var gravity = 0
        private var offsetX = 0
        private var offsetY = 0
        private var dragEnable = true
        private val border = Rect()
        private var layoutId = 0
        private var onLayout: ((View?) -> Unit)? = null
        private val callbacks = Callbacks()
        private var floatView: View? = null

        fun setTag(tag: String?) = apply { this.tag = tag }
        fun setGravity(gravity: Int, offsetX: Int = 0, offsetY: Int = 0) = apply {
            this.gravity = gravity; this.offsetX = offsetX; this.offsetY = offsetY
        }
        fun setShowPattern(pattern: ShowPattern) = apply {}
        fun setDragEnable(enable: Boolean) = apply { dragEnable = enable }
        fun setFilter(vararg activities: Class<*>?) = apply {}
        /**
         * Replaces the placement gravity here and lays the shown view out again; in EasyFloat it
         * only sets which edge stays put when the layout's size changes.
         */
        fun setLayoutChangedGravity(gravity: Int) = apply { this.gravity = gravity; c() }
        fun setBorder(left: Int, top: Int, right: Int, bottom: Int) = apply { border.set(left, top, right, bottom) }
        fun registerCallback(builder: Callbacks.() -> Unit) = apply { callbacks.builder() }
        fun setLayout(layoutId: Int, onLayout: ((View?) -> Unit)? = null) = apply {
            this.layoutId = layoutId; this.onLayout = onLayout
        }

        fun c() {
            val view = floatView ?: return
            view.layoutParams = params()
        }

        fun show() {
            val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
            val view = LayoutInflater.from(activity).inflate(layoutId, content, false)
            view.tag = tag
            content.addView(view, params())
            floatView = view
            onLayout?.invoke(view)
            dragWith(view)
            callbacks.onCreate?.invoke(true, null, view)
            callbacks.onShow?.invoke(view)
        }

        private fun params() = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity
        ).apply {
            leftMargin = offsetX; rightMargin = -offsetX; topMargin = offsetY; bottomMargin = -offsetY
        }

        private fun dragWith(view: View) {
            var lastX = 0f
            var lastY = 0f
            view.setOnTouchListener { v, event ->
                callbacks.onTouch?.invoke(v, event)
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> { lastX = event.rawX; lastY = event.rawY }
                    MotionEvent.ACTION_MOVE -> if (dragEnable) {
                        v.translationX = (v.translationX + event.rawX - lastX).coerceIn(border.left.toFloat() - v.left, border.right.toFloat() - v.right)
                        v.translationY = (v.translationY + event.rawY - lastY).coerceIn(border.top.toFloat() - v.top, border.bottom.toFloat() - v.bottom)
                        lastX = event.rawX; lastY = event.rawY
                        callbacks.onDrag?.invoke(v, event)
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> callbacks.onDragEnd?.invoke(v)
                }
                false
            }
        }
    }

    companion object {
        fun with(activity: Activity) = Builder(activity)
    }
}
