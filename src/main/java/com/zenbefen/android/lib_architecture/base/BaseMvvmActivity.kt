/*
 * Base activity that ties a data-binding layout to a ViewModel and adds a portrait lock, page
 * tracking, navigation-bar padding, a configurable floating menu and routing of activity results.
 * onCreate sets the order: view model, onPreInit, binding and its variables, initView, padding,
 * then the floating window. pendingInit makes onFirstResume run only on the first onResume. The
 * two dialog callbacks set through setOnDialogListener are invoked from onActivityResult once the
 * overlay-permission request returns. The floating menu keeps its open state and screen quadrant
 * in local variables that its touch callback and click listeners share.
 */
package com.zenbefen.android.lib_architecture.base

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.os.Bundle
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.annotation.LayoutRes
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelProvider
import com.zenbefen.android.lib_architecture.R
import com.zenbefen.android.lib_architecture.model.pageFloatingItem
import com.zenbefen.android.lib_architecture.model.pageFloatingItemAction
import com.zenbefen.android.lib_architecture.model.pageFloatingItemItem
import com.zenbefen.android.lib_base.base.BaseActivity
import unnamed.ActivityResultDispatcher
import unnamed.BaseViewModel
import unnamed.CommonMethods
import unnamed.ConfigCenter
import unnamed.DensityUtils
import unnamed.LogUtil
import unnamed.OverlayRequest
import unnamed.PageTracker
import unnamed.PayManager
import unnamed.Router
import unnamed.SystemUtil
import androidx.databinding.DataBindingUtil
import com.lzf.easyfloat.EasyFloat
import com.lzf.easyfloat.enums.ShowPattern

// BaseMvvmActivity<T : ViewDataBinding, V : BaseViewModel> 为 MVVM 架构下的基类，封装了 DataBinding、ViewModel、悬浮窗权限回调、浮窗和页面跟踪等通用能力。
// 主要职责包括：在 `onCreate` 完成 ViewModel 与 binding 初始化并调用抽象方法 `initView()` 与可选的 `onPreInit()`；
// 同时在 `onCreate` 中根据配置显示主页面的浮动窗口，在首次 `onResume` 时调用 `onFirstResume()`，并管理悬浮窗权限申请结果的确认/取消回调。
// 还包含辅助函数用于根据配置打开浮窗按钮对应的链接。
abstract class BaseMvvmActivity<T : ViewDataBinding, V : BaseViewModel> : BaseActivity() {
    /**
     * Assigned in initBinding; reading it earlier, for example from an onPreInit override, throws
     * because it is lateinit.
     */
    lateinit var binding: T
    private var confirmListener: (() -> Unit)? = null
    private var cancelListener: (() -> Unit)? = null
    /**
     * Assigned in onCreate before onPreInit, so every hook from onPreInit on can use it.
     */
    lateinit var viewModel: V

    /**
     * It starts true, and onResume clears it before calling onFirstResume, so the hook runs again
     * only if something sets this back to true.
     */
    var pendingInit: Boolean = true


    /**
     * Each call replaces both callbacks, so leaving out cancelListener clears any earlier one.
     * They run only for OverlayRequest.requestCode() in onActivityResult.
     */
    fun setOnDialogListener(
        noNecessaryonConfirmListner: () -> Unit,
        cancelListener: (() -> Unit)? = null
    ) {
        this.confirmListener = noNecessaryonConfirmListner
        this.cancelListener = cancelListener
    }

    // 抽象方法
    @get:LayoutRes
    abstract val layoutId: Int

    abstract fun initView()

    abstract val viewModelClass: Class<V>

    /**
     * 是否需要为底部虚拟按键预留 padding，默认开启。
     */
    open fun needsNavPadding(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Portrait is requested on every create, whatever orientation the manifest declares.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        PageTracker.get().track(this)
        viewModel =
            ViewModelProvider(this).get(this.viewModelClass)
        // onPreInit runs before the content view is set, so overrides can use viewModel but not
        // binding.
        onPreInit()
        initBinding()
        initView()
        if (needsNavPadding()) {
            // 如果存在虚拟导航按键，为根布局添加底部padding
            if (SystemUtil.hasNavigationBar(this)) {
                LogUtil.log("存在虚拟导航键，添加底部padding")
                val navigationBarHeight: Int = SystemUtil.getNavigationBarHeight(this)
                LogUtil.log("navigationBarHeight:$navigationBarHeight")
                // The navigation bar height is added to the existing bottom padding; for example,
                // 16px of padding and a 48px bar give 64px.
                val rootView = binding.getRoot()
                rootView.setPadding(
                    rootView.getPaddingStart(), rootView.getPaddingTop(),
                    rootView.getPaddingEnd(), rootView.getPaddingBottom() + navigationBarHeight
                )
            }
        }

        val pageFloatingViewList =
            ConfigCenter.mainJsonModel?.pageFloatingView
        // Only the first configured item is used, and only when its active page is mainTab; if
        // ConfigCenter reports a changed config version, no window is shown.
        if (pageFloatingViewList != null && pageFloatingViewList.isNotEmpty() && pageFloatingViewList[0].active.activePage == "mainTab") {
            if (!ConfigCenter.isConfigVersionChanged()) {
                showFloatWindow(pageFloatingViewList[0])
            }
        }
    }

    open fun onPreInit() {
    }

    override fun onResume() {
        super.onResume()
        if (pendingInit) {
            pendingInit = false
            onFirstResume()
        }
    }

    /**
     * layoutId must inflate a binding of type T. The cast is unchecked, so a mismatch fails only
     * where binding is used as T. Setting the lifecycle owner lets LiveData in the layout follow
     * this activity.
     */
    @Suppress("UNCHECKED_CAST")
    fun initBinding() {
        val dataBinding: ViewDataBinding = DataBindingUtil.setContentView(this, this.layoutId)
        binding = dataBinding as T
        binding.setLifecycleOwner(this)
        val bindingVariables = getBindingVariables()
        if (bindingVariables != null) {
            for (entry in bindingVariables.entries) {
                binding.setVariable(entry.key, entry.value)
            }
        }
    }

    /**
     * Keys are data-binding variable ids passed to setVariable; a null or empty map sets nothing.
     */
    open fun getBindingVariables(): Map<Int, Any>? {
        return emptyMap()
    }

    /**
     * Builds an EasyFloat window for this activity, anchored at the bottom-end above the tab bar.
     * Its menu expands and collapses and lays itself out by the screen quadrant where the user
     * drops it.
     */
    fun showFloatWindow(
        pageFloatingItem: pageFloatingItem
    ) {
        val action: pageFloatingItemAction = pageFloatingItem.action
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getRealMetrics(displayMetrics)
        // Space kept clear for the tab bar: base height plus bump height plus 54, all passed
        // through DensityUtils.dp. For example, 49 + 10 + 54 gives dp(113).
        val btHeight: Int =
            DensityUtils.dp((ConfigCenter.mainJsonModel!!.tabbar.base.height + ConfigCenter.mainJsonModel!!.tabbar.base.bumpHeight + 54))
        // These start as closed, bottom and right, which matches the initial END|BOTTOM gravity.
        var isClosed: Boolean = true
        var atBottom: Boolean = true
        var atRight: Boolean = true
        // Both offsets from the END|BOTTOM anchor are negative: 15dp horizontally, and 9dp plus
        // btHeight vertically.
        val easyFloat: EasyFloat.Builder = EasyFloat.with(this)
            .setTag("tag")
            .setGravity(
                Gravity.END or Gravity.BOTTOM,
                -DensityUtils.dp(15),
                -DensityUtils.dp(9) - btHeight
            )
        // CURRENT_ACTIVITY limits the window to this activity.
        easyFloat.setShowPattern(ShowPattern.CURRENT_ACTIVITY)
            .setDragEnable(true)
            .setFilter(null as Class<*>?)
            .setLayoutChangedGravity(Gravity.END or Gravity.BOTTOM)
        // The setBorder call chained after this block limits dragging to the screen width and to
        // the screen height minus btHeight.
        easyFloat.registerCallback {
            createResult { _, _, _ ->
            }
            show {
            }
            hide {
            }
            dismiss {
            }
            // On release or cancel, the raw touch point picks the quadrant. For example, on a
            // 1080x2340 screen a drop at x=300, y=1500 gives atBottom true (1500 >= 1170) and
            // atRight false (300 < 540), so the gravity becomes START|BOTTOM.
            touchEvent { _, motionEvent ->
                if (motionEvent.action == MotionEvent.ACTION_UP || motionEvent.action == MotionEvent.ACTION_CANCEL) {
                    val rawY: Float = motionEvent.rawY
                    val rawX: Float = motionEvent.rawX
                    atBottom = rawY >= (displayMetrics.heightPixels / 2)
                    atRight = rawX >= (displayMetrics.widthPixels / 2)
                    if (atBottom) {
                        // 贴底部时
                        if (atRight) {
                            // 靠右：右下角
                            easyFloat.setLayoutChangedGravity(Gravity.END or Gravity.BOTTOM)
                        } else {
                            // 靠左：左下角
                            easyFloat.setLayoutChangedGravity(Gravity.START or Gravity.BOTTOM)
                        }
                    } else {
                        // 贴顶部时
                        if (atRight) {
                            // 靠右：右上角
                            easyFloat.setLayoutChangedGravity(Gravity.END or Gravity.TOP)
                        } else {
                            // 靠左：左上角
                            easyFloat.setLayoutChangedGravity(Gravity.START or Gravity.TOP)
                        }
                    }
                }
            }
            drag { _, _ ->
            }
            dragEnd {
            }
        }.setBorder(
            0, 0,
            displayMetrics.widthPixels,
            displayMetrics.heightPixels - btHeight
        )
        // Every listener is attached inside this callback; each looked-up id must exist in
        // float_window_simple_circle, or using the null view throws.
        easyFloat.setLayout(R.layout.float_window_simple_circle) { view ->
            val img = view!!.findViewById<ImageView>(R.id.float_bt)
            val topLl = view.findViewById<LinearLayout>(R.id.float_top)
            val bottomLl = view.findViewById<LinearLayout>(R.id.float_bottom)
            val closedBt =
                view.findViewById<RelativeLayout>(R.id.float_center)
            val topBt = view.findViewById<ImageView>(R.id.float_send)
            val topBt2 = view.findViewById<ImageView>(R.id.float_send2)
            val closedBt1 = view.findViewById<ImageView>(R.id.float_od)
            val closedBt2 = view.findViewById<ImageView>(R.id.float_od2)

            // 切换浮窗的展开/收起状态，并按所在位置调整按钮与菜单
            img.setOnClickListener {
                // isClosed only flips further down, so every check in this click sees the state
                // from before the click.
                img.setImageResource(if (isClosed) R.drawable.anniu_close else R.drawable.anniu_open)
                easyFloat.c()
                // isClosed still holds the old state here, so opening the menu turns dragging off
                // and closing it turns dragging back on.
                easyFloat.setDragEnable(!isClosed)
                if (isClosed) {
                    // Here the center container takes closedBt1's width, and img is pinned to the
                    // side matching atRight with a 6dp margin on that side.
                    closedBt.layoutParams.width = closedBt1.layoutParams.width
                    val params = img.layoutParams as RelativeLayout.LayoutParams
                    params.removeRule(RelativeLayout.ALIGN_PARENT_START)
                    params.removeRule(RelativeLayout.ALIGN_PARENT_END)
                    params.addRule(
                        if (!atRight) RelativeLayout.ALIGN_PARENT_START else RelativeLayout.ALIGN_PARENT_END,
                        RelativeLayout.TRUE
                    )
                    params.marginEnd = if (atRight) DensityUtils.dp(6) else DensityUtils.dp(0)
                    params.marginStart = if (atRight) DensityUtils.dp(0) else DensityUtils.dp(6)
                    img.layoutParams = params
                } else {
                    // Collapsing: the container wraps its content again, and img loses both parent
                    // alignments but keeps the side margins chosen by atRight.
                    closedBt.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                    val params = img.layoutParams as RelativeLayout.LayoutParams
                    params.removeRule(RelativeLayout.ALIGN_PARENT_START)
                    params.removeRule(RelativeLayout.ALIGN_PARENT_END)
                    params.marginEnd = if (atRight) DensityUtils.dp(6) else DensityUtils.dp(0)
                    params.marginStart = if (atRight) DensityUtils.dp(0) else DensityUtils.dp(6)
                    img.layoutParams = params
                }
                isClosed = !isClosed
                // Only the menu row facing away from the nearer edge is toggled: in the bottom
                // half topLl toggles and bottomLl is hidden, and in the top half the reverse
                // happens.
                if (atBottom) {
                    topLl.visibility = if (topLl.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                    bottomLl.visibility = View.GONE
                } else {
                    topLl.visibility = View.GONE
                    bottomLl.visibility = if (bottomLl.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                }
            }
            // topBt and topBt2 both open the outlink of items[1], and closedBt1 and closedBt2 both
            // open that of items[0], so action.items needs at least two pageFloatingItemItem
            // entries.
            topBt.setOnClickListener { viewClick -> openItemOneLink(action, this@BaseMvvmActivity, viewClick) }
            topBt2.setOnClickListener { viewClick -> openItemTwoLink(action, this@BaseMvvmActivity, viewClick) }
            closedBt1.setOnClickListener { viewClick -> openFirstItemLink(action, this@BaseMvvmActivity, viewClick) }
            closedBt2.setOnClickListener { viewClick -> openFirstItemLinkAlt(action, this@BaseMvvmActivity, viewClick) }
        }
        easyFloat.show()
    }


    /**
     * Every resource lookup through this activity goes through CommonMethods.fixFontScale first.
     */
    override fun getResources(): Resources {
        val resources = super.getResources()
        CommonMethods.fixFontScale(resources)
        return resources
    }

    /**
     * It runs from the first onResume, and overrides that keep the alternate-icon check must call
     * super.
     */
    open fun onFirstResume() {
        ConfigCenter.checkAlternateIcon(this)
    }


    /**
     * Every result goes to ActivityResultDispatcher and then to PayManager, whatever its request
     * code; only the overlay request code also triggers the dialog callbacks.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        ActivityResultDispatcher.dispatch(
            this,
            requestCode,
            resultCode,
            data
        )

        PayManager.onActivityResult(
            this,
            requestCode,
            resultCode,
            data
        )

        if (requestCode == OverlayRequest.requestCode()) {
            // 检查权限
            if (!Settings.canDrawOverlays(this)) {
                cancelListener?.invoke()
            } else {
                confirmListener?.invoke()
            }
        }
    }

    // 伴生对象
    companion object {
        /**
         * It reads items[1], the same entry openItemTwoLink reads; an index out of range or an
         * element of another type throws when the button is tapped.
         */
        private fun openItemOneLink(
            action: pageFloatingItemAction,
            activity: BaseActivity,
            view: View
        ) {
            val back = (action.items[1] as pageFloatingItemItem).outlink
            Router.open(back, activity)
        }

        private fun openItemTwoLink(
            action: pageFloatingItemAction,
            activity: BaseActivity,
            view: View
        ) {
            val back = (action.items[1] as pageFloatingItemItem).outlink
            Router.open(back, activity)
        }

        /**
         * It reads items[0], as openFirstItemLinkAlt does, and Router opens that entry's outlink.
         */
        private fun openFirstItemLink(
            action: pageFloatingItemAction,
            activity: BaseActivity,
            view: View
        ) {
            val back = (action.items[0] as pageFloatingItemItem).outlink
            Router.open(back, activity)
        }

        private fun openFirstItemLinkAlt(
            action: pageFloatingItemAction,
            activity: BaseActivity,
            view: View
        ) {
            val back = (action.items[0] as pageFloatingItemItem).outlink
            Router.open(back, activity)
        }
    }
}
