/*
 * Extends BaseMvvmActivity for detail pages. Its onPreInit override runs initArguments after the
 * view model exists but before the layout is bound. After the base onCreate returns, onCreate
 * reads the theme config to decide whether the window turns grayscale.
 */
package com.zenbefen.android.lib_architecture.base

import android.os.Bundle
import androidx.databinding.ViewDataBinding
import unnamed.BaseViewModel
import unnamed.ConfigCenter
import unnamed.SystemUtil

// BaseDetailMvvmActivity<T, V> 用于详情页场景的基类，在 MVVM 基础能力之上按主题配置为详情页应用灰色主题。
// 典型使用：业务详情页 Activity 继承此类并提供 ViewModel 处理逻辑。
abstract class BaseDetailMvvmActivity<T : ViewDataBinding, V : BaseViewModel> :
    BaseMvvmActivity<T, V>() {
    /** Reads the page's arguments, before its views are set up. */
    open fun initArguments() {}

    override fun onPreInit() {
        super.onPreInit()
        initArguments()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //判断是否修改为灰色主题
        val themeConfigModel = ConfigCenter.getThemeConfig()
        if (themeConfigModel != null && themeConfigModel.type == "GRAY" && themeConfigModel.validRange != null) {
            // Example: type GRAY with global 1 and detailPage 1 leaves colors unchanged, while
            // global null or 0 with detailPage 1 turns the decor view gray.
            if (themeConfigModel.validRange!!.global == null || themeConfigModel.validRange!!
                    .global != 1
            ) {
                if (themeConfigModel.validRange!!.detailPage != null && themeConfigModel.validRange!!
                        .detailPage == 1
                ) {
                    SystemUtil.setViewGrayscale(getWindow().getDecorView())
                }
            }
        }
    }
}
