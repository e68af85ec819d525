/*
 * A bottom tab bar whose items show a text label. TabItemFactory builds each item view from the
 * icon, the middle flag, the tabbar style string and a fixed ItemStyle. rebuild() sets that
 * ItemStyle after the base rebuild, and the label takes its text colour from it.
 */
package com.zenbefen.android.mod_home.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import com.zenbefen.android.lib_architecture.model.Tabbar
import com.zenbefen.android.lib_hogeview.view.BottomTabView
import com.zenbefen.android.lib_hogeview.view.HogeImageView
import unnamed.ItemStyle
import unnamed.TabItemFactory

/**
 * 底部tab，带文本
 */
class BottomWithTextTabView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BottomTabView(context, attrs, defStyleAttr) {

    private var style: ItemStyle? = null      // 示例字体颜色

    override fun wrapItemView(icon: HogeImageView, isMiddle: Boolean): View {
        val data = adapter?.data
        // The style string is read only when the adapter data is a Tabbar; for any other data an
        // empty string is passed.
        val type = if (data is Tabbar) {
            (adapter?.data as Tabbar).base.style
        } else {
            ""
        }
        val wrapView = TabItemFactory.createItemView(context, icon, isMiddle, type, style)
        val textView = TabItemFactory.findTextView(wrapView)
        // While style is still null, the label keeps whatever colour the factory gave it.
        if (textView != null && style != null) {
            textView.setTextColor(Color.parseColor(style!!.textColor))
        }
        return wrapView
    }

    override fun rebuild() {
        super.rebuild()
        style = ItemStyle("#FFFFFF", "#333333", 9f, 22, 44, "首页", 4)
    }
}
