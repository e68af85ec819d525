/*
 * Builds a tab's view from its icon and an optional style. Without a style, the icon itself is the
 * view; with one, a centred vertical column of icon and text is built. findTextView later finds
 * that text in the column.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.zenbefen.android.lib_hogeview.view.HogeImageView
import com.zenbefen.android.lib_hogeview.view.HogeTextView

/** How a tab with text looks: its colours, text size (sp), icon size and height (dp), text and gap (dp). */
data class ItemStyle(
    val backgroundColor: String,
    val textColor: String,
    val textSize: Float,
    val iconSize: Int,
    val itemHeight: Int,
    val text: String,
    val spacing: Int,
)

/** Makes the view of a tab with text: its icon above its text (the middle bump tab has no text). */
object TabItemFactory {
    fun createItemView(context: Context, icon: HogeImageView, isMiddle: Boolean, type: String?, style: ItemStyle?): View {
        // The icon is returned unwrapped, so findTextView gives null for it.
        if (style == null) return icon
        val item = LinearLayout(context)
        item.orientation = LinearLayout.VERTICAL
        item.gravity = Gravity.CENTER
        item.minimumHeight = DensityUtils.dpToPx(style.itemHeight)
        // parseColor takes "#RRGGBB", "#AARRGGBB" or a colour name, and throws
        // IllegalArgumentException for anything else.
        item.setBackgroundColor(Color.parseColor(style.backgroundColor))
        val iconSize = DensityUtils.dpToPx(style.iconSize)
        item.addView(icon, LinearLayout.LayoutParams(iconSize, iconSize))
        // Only the middle tab of a "middleBump" bar goes without text; a middle tab of another
        // style keeps its text.
        if (!(isMiddle && type == "middleBump")) {
            val text = HogeTextView(context)
            text.text = style.text
            text.textSize = style.textSize
            text.setPadding(0, DensityUtils.dpToPx(style.spacing), 0, 0)
            item.addView(text)
        }
        return item
    }

    /**
     * Searches only the direct children and returns the first TextView.
     */
    fun findTextView(view: View): TextView? =
        (view as? ViewGroup)?.let { group -> (0 until group.childCount).map(group::getChildAt).firstOrNull { it is TextView } as TextView? }
}
