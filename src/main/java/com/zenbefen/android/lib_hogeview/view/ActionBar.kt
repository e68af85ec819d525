/*
 * Builds a toolbar by inflating a fixed layout into this ConstraintLayout. It wires its four parts
 * (back icon, second left icon, title and right menu icon) to one optional ClickListener, and each
 * part reports its own ActionBarButton value. The setters act directly on those inflated views.
 * Assigning titleEvaluatorValue turns on updateTitleAlpha, which maps an offset to the title's
 * alpha.
 */
package com.zenbefen.android.lib_hogeview.view

import android.animation.FloatEvaluator
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.zenbefen.android.lib_hogeview.R

class ActionBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    ConstraintLayout(context, attrs, defStyleAttr) {
    private fun initAttrs(context: Context, attrs: AttributeSet?) {
    }

    private lateinit var ivLeft: HogeImageView
    private lateinit var ivLeftSecond: HogeImageView
    private lateinit var tvTitle: HogeTextView
    private lateinit var ivRight: HogeImageView
    /**
     * Assigning any value, even zero, creates the evaluator that updateTitleAlpha needs. A
     * positive value also hides the title at once.
     */
    var titleEvaluatorValue = 0F
        set(value) {
            field = value
            if (value > 0) {
                tvTitle.alpha = 0f
            }
            evaluator = FloatEvaluator()
        }
    private var evaluator: FloatEvaluator? = null

    /**
     * With start 0 and end 1 the evaluator returns the fraction itself, so alpha is offset /
     * titleEvaluatorValue. With 200 set, an offset of 50 gives 0.25. Nothing happens until
     * titleEvaluatorValue has been assigned.
     */
    fun updateTitleAlpha(offset: Float) {
        evaluator?.apply {
            tvTitle.alpha = this.evaluate(offset / titleEvaluatorValue, 0, 1)
        }
    }

    /**
     * Assigns every lateinit view, so the setters below work once construction returns.
     */
    init {
        initAttrs(context, attrs)
        initViews()
    }

    private fun initViews() {
        // Attaching to this makes the inflated views direct children of the action bar.
        val rootLayout = LayoutInflater.from(context).inflate(R.layout.action_bar_default, this)
        ivLeft = rootLayout.findViewById(R.id.btn_left)
        ivLeftSecond = rootLayout.findViewById(R.id.btn_left_second)
        tvTitle = rootLayout.findViewById(R.id.title)
        // Placeholder title shown until setTitle is called.
        tvTitle.text = "无标题"
        ivRight = rootLayout.findViewById(R.id.btn_right)
        ivLeft.setOnClickListener {
            dispatchBackClick(this, it)
        }
        ivLeftSecond.setOnClickListener {
            dispatchLeftSecondClick(this, it)
        }
        tvTitle.setOnClickListener {
            dispatchTitleClick(this, it)
        }
        ivRight.setOnClickListener {
            dispatchMenuClick(this, it)
        }
    }

    /**
     * Each dispatch method forwards the tapped view with its fixed button value. With no
     * clickListener set, the tap is ignored.
     */
    private fun dispatchBackClick(actionBar: ActionBar, v: View) {
        actionBar.clickListener?.onButtonClick(ActionBarButton.BACK, v)
    }

    private fun dispatchLeftSecondClick(actionBar: ActionBar, v: View) {
        actionBar.clickListener?.onButtonClick(ActionBarButton.LEFT_SECOND, v)
    }

    private fun dispatchTitleClick(actionBar: ActionBar, v: View) {
        actionBar.clickListener?.onButtonClick(ActionBarButton.TITLE, v)
    }

    private fun dispatchMenuClick(actionBar: ActionBar, v: View) {
        actionBar.clickListener?.onButtonClick(ActionBarButton.MENU, v)
    }

    fun setLeftButtonVisibility(visibility: Int) {
        ivLeft.visibility = visibility
    }

    fun setLeftSecondVisibility(visibility: Int) {
        ivLeftSecond.visibility = visibility
    }

    fun setBtnLeftSecondDrawable(drawable: Drawable) {
        ivLeftSecond.setImageDrawable(drawable)
    }

    fun setTitle(title: String) {
        tvTitle.text = title
    }

    fun setTitleTextVisibility(visibility: Int) {
        tvTitle.visibility = visibility
    }

    fun setTitleTextSize(size: Float) {
        tvTitle.textSize = size
    }

    fun setRightButtonVisibility(visibility: Int) {
        ivRight.visibility = visibility
    }


    fun setLeftSecondSelected(selected: Boolean) {
        ivLeftSecond.isSelected = selected
    }

    fun setBtnLeftDrawable(drawable: Drawable) {
        ivLeft.setImageDrawable(drawable)
    }

    fun setBtnRightDrawable(drawable: Drawable) {
        ivRight.setImageDrawable(drawable)
    }

    // region click listener
    fun interface ClickListener {
        /**
         * The four dispatch methods all pass the tapped, non-null view.
         */
        fun onButtonClick(button: ActionBarButton, view: View?)
    }

    var clickListener: ClickListener? = null
    // endregion click listener

    enum class ActionBarButton {
        BACK, LEFT_SECOND, TITLE, MENU
    }


}
