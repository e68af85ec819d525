/*
 * Builds a bottom tab bar from a TabAdapter. Each tab is a ConstraintLayout container holding an
 * icon and, when the adapter supplies one, an overlay view such as a PAGView. rebuild runs on
 * construction and on every adapter assignment: it clears old tabs, creates containers and
 * overlays, chains them side by side, attaches them and applies the selection. itemList,
 * itemViewList and itemPagViewList share indexes, and setItemSelected relies on that to swap icon
 * and overlay. Taps only notify onItemClick, so the caller changes the shown selection through
 * setItemSelected.
 */
package com.zenbefen.android.lib_hogeview.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import org.libpag.PAGView
import unnamed.Logger
import unnamed.TabAdapter

open class BottomTabView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    private val TAG = BottomTabView::class.java.simpleName

    // region 配置
    var adapter: TabAdapter<*>? = null
        set(value) {
            field = value
            Logger.log(TAG, "tab数量为:${value?.count()}")
            rebuild()
        }
    /**
     * Reset to the adapter's defaultIndex on every rebuild. It also takes whatever index
     * setItemSelected last received, even one outside the tabs.
     */
    var currentSelect = 0
    // endregion

    // region runtime 运行时数据
    val itemList = mutableListOf<ConstraintLayout>()
    val itemViewList = mutableListOf<HogeImageView>()
    val itemPagViewList = mutableListOf<View?>()
    // endregion

    private fun initAttrs(context: Context, attrs: AttributeSet?) {
    }

    /**
     * Runs while adapter is still null, so this first rebuild only clears. Because rebuild is
     * open, a subclass override runs here before that subclass's own properties are initialized.
     */
    init {
        initAttrs(context, attrs)
        rebuild()
    }

    /**
     * A container is removed from any earlier parent first, because addView throws for a view that
     * already has a parent.
     */
    private fun attachItems() {
        Logger.log(TAG, "attach items" + itemList.size)
        itemList.forEach {
            it.parent?.apply {
                (this as ViewGroup).removeView(it)
            }
            this@BottomTabView.addView(it)
        }
    }

    private fun clearItems() {
        Logger.log(TAG, "clear items")
        // Detaching before clearing keeps old containers from staying on screen with no list
        // referring to them.
        detachItems()
        itemList.clear()
        itemViewList.clear()
        itemPagViewList.clear()
    }

    private fun detachItems() {
        Logger.log(TAG, "detach items")
        itemList.forEach {
            it.parent?.apply {
                (this as ViewGroup).removeView(it)
            }
        }
    }

    /**
     * Only called inside adapter?.apply, as the adapter!! below requires a non-null adapter.
     */
    private fun generateImgLayoutParams(
        isPagView: Boolean = false,
        isMiddle: Boolean = false
    ): LayoutParams {
        val params: LayoutParams? = adapter?.run {
            // selectBump 类型的 PAG SVG 是占满铺的，其他的 PAG SVG 是跟 Img 一样大小
            if (this.type() == "selectBump" && isPagView) {
                LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    this.bumpHeight() + this.bumpOffset()
                )
            } else {
                LayoutParams(this.itemWidth(), this.itemHeight())
            }
        }
        val lp = params ?: LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        adapter!!.apply {
            // The full-width selectBump overlay is tied to the bottom edge only. Every other view
            // is tied to both top and bottom; 0 here is ConstraintLayout's PARENT_ID.
            if (this.type() != "selectBump" || !isPagView) {
                lp.topToTop = 0
            }

            lp.bottomToBottom = 0
            lp.startToStart = 0
            lp.endToEnd = 0

            // Only the middle tab of a middleBump adapter grows. With itemWidth 48, itemHeight 48
            // and bumpOffset 10, it becomes 58 by 58 with a bottom margin of 10.
            if (this.type() == "middleBump" && isMiddle) {
                lp.also {
                    it.bottomMargin = this.bumpOffset()
                    it.width = this.itemWidth() + this.bumpOffset()
                    it.height = this.itemHeight() + this.bumpOffset()
                }
            }
        }
        return lp
    }

    /**
     * Sizes of 0 mean match-constraint. With each container linked to its neighbours, the tabs
     * form a horizontal chain that shares the bar's width equally. A null side attaches to the
     * parent edge.
     */
    private fun generateItemLayoutParams(
        left: View? = null,
        right: View? = null
    ): LayoutParams {
        // 次数的 0 固定写的 0dp，只是为了保持跟 LayoutParams 构造方法一致，不要修改
        val lp = LayoutParams(0, 0).also {
            it.topToTop = 0
            it.bottomToBottom = 0
        }
        if (left == null) {
            lp.startToStart = 0
        } else {
            lp.startToEnd = left.id
        }

        if (right == null) {
            lp.endToEnd = 0
        } else {
            lp.endToStart = right.id
        }

        return lp
    }

    /**
     * View ids are generated because the chain constraints refer to neighbours by id.
     */
    private fun createItemViews() {
        clearItems()
        adapter?.apply adapter@{
            currentSelect = this.defaultIndex()
            repeat(this.count()) { index ->
                val iv = HogeImageView(this@BottomTabView.context)
                val itemContainer =
                    ConstraintLayout(this@BottomTabView.context)
                // The middle index is count / 2: both 5 tabs and 4 tabs give index 2, and 1 tab
                // gives 0.
                val isMiddle = this.count() / 2 == index
                iv.id = generateViewId()
                itemContainer.id = generateViewId()
                iv.setImageDrawable(
                    this.iconDrawable(
                        index,
                        this@BottomTabView.context
                    )
                )
                itemContainer.addView(
                    this@BottomTabView.wrapItemView(
                        iv,
                        isMiddle
                    ),
                    this@BottomTabView.generateImgLayoutParams(isMiddle = isMiddle)
                )
                itemViewList.add(iv)
                @Suppress("LABEL_NAME_CLASH")
                itemContainer.setOnClickListener {
                    this@BottomTabView.dispatchItemClick(this@BottomTabView, index, it)
                }
                itemList.add(
                    itemContainer
                )
            }
            // 每次修改都需要更新一次 pagViewList
            this@BottomTabView.attachPagViews()
        }
    }

    /**
     * A tab whose createView returns null keeps only its icon; its place in itemPagViewList holds
     * null, so the overlays stay at their tabs' indexes.
     */
    private fun attachPagViews() {
        adapter?.apply {
            this.apply {
                repeat(this.count()) { index ->
                    Logger.log(TAG, "it.size is ${count()}")
                    val pagView: View? = this.createView(index, this@BottomTabView.context)
                    val isMiddle = count() / 2 == index
                    itemPagViewList.add(pagView)
                    pagView?.apply {
                        this.layoutParams =
                            this@BottomTabView.generateImgLayoutParams(true, isMiddle)
                        // itemList[index] exists here because createItemViews calls this only
                        // after adding count containers.
                        itemList[index].addView(this)
                    }
                }
            }
        }
    }

    /**
     * Order matters: layout params need every container and id to exist first, and selection needs
     * the overlays already attached.
     */
    protected open fun rebuild() {
        createItemViews()
        updateItemLayoutParams()
        attachItems()
        setItemSelected(currentSelect)
    }

    /**
     * With 3 tabs, tab 0 runs from the parent start to tab 1, tab 1 sits between tabs 0 and 2, and
     * tab 2 ends at the parent. With no tabs nothing happens.
     */
    private fun updateItemLayoutParams() {
        when {
            itemList.size == 1 -> {
                itemList[0].layoutParams = generateItemLayoutParams()

            }
            itemList.size > 1 -> {
                itemList.size.also { size ->
                    repeat(itemList.size) { index ->
                        Logger.log(TAG, "更新布局参数:$index")
                        if (index == 0) {
                            itemList[index].layoutParams =
                                generateItemLayoutParams(right = itemList[index + 1])
                        } else if (index == size - 1) {
                            itemList[index].layoutParams =
                                generateItemLayoutParams(left = itemList[index - 1])
                        } else {
                            itemList[index].layoutParams =
                                generateItemLayoutParams(itemList[index - 1], itemList[index + 1])
                        }
                    }
                }
            }
        }
    }

    /**
     * Does not fire onItemClick. When selected, a tab with an overlay shows it, hides the icon and
     * plays a PAGView. When not selected, it does the reverse. A tab without an overlay only
     * changes its icon's selected state. An out-of-range index leaves every tab unselected.
     */
    open fun setItemSelected(index: Int) {
        itemViewList.forEachIndexed { i, imageView ->
            imageView.isSelected = i == index
            if (itemPagViewList.size > 0 && i < itemPagViewList.size) {
                if (i == index) {
                    itemPagViewList[i]?.apply {
                        this.visibility = VISIBLE
                        itemViewList[i].visibility = GONE
                        // 播放动画
                        if (this is PAGView) {
                            this.play()
                        }
                    }
                } else {
                    itemPagViewList[i]?.apply {
                        itemViewList[i].visibility = VISIBLE
                        this.visibility = GONE
                        if (this is PAGView) {
                            this.stop()
                        }
                    }
                }
            }
        }
        currentSelect = index
    }

    /**
     * Subclass hook: the returned view, not the bare icon, goes into the container with the image
     * layout params.
     */
    protected open fun wrapItemView(hogeImageView: HogeImageView, isMiddle: Boolean): View {
        return hogeImageView
    }

    // region click listener
    fun interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    var onItemClick: OnItemClickListener? = null

    /**
     * Only reports the index; without a listener nothing happens.
     */
    private fun dispatchItemClick(bottomView: BottomTabView, index: Int, v: View) {
        Logger.log(bottomView.TAG, "BottomView item click:$index")
        bottomView.onItemClick?.onItemClick(index)
    }

}
