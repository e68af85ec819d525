/*
 * ConstraintLayout that stops touch delivery to its children while it is not clickable. Returning
 * false also tells the parent the gesture was not consumed, so the remaining events of that
 * gesture are not sent here.
 */
package com.zenbefen.android.lib_architecture.util

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * 根据 `isClickable` 决定是否继续分发触摸：
 * - `isClickable == false`：事件不继续向子层分发，`dispatchTouchEvent` 返回 `false`。
 * - `isClickable == true`：走父类默认分发逻辑。
 */
class NewsDetailViewWrapper(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs) {

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (!isClickable) return false
        return super.dispatchTouchEvent(ev)
    }
}
