/*
 * A dialog that lists one tappable row per item, followed by a cancel row that dismisses it.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

/** An option of an [ActionSheetDialog]: its title and what a tap on it does. */
class ActionItem(val title: String, val onClick: (View) -> Unit)

/** A sheet of options over the page, with a cancel button at its foot. */
class ActionSheetDialog(context: Context, items: List<ActionItem>, cancel: String) : Dialog(context) {
    init {
        val sheet = LinearLayout(context)
        sheet.orientation = LinearLayout.VERTICAL
        sheet.setBackgroundColor(Color.WHITE)
        // Tapping an item runs its callback but does not close the dialog; the callback must
        // dismiss it if that is wanted.
        items.forEach { item -> sheet.addView(option(item.title) { item.onClick(it) }) }
        // Added after every item, so cancel always sits at the foot of the sheet.
        sheet.addView(option(cancel) { dismiss() })
        setContentView(sheet)
    }

    private fun option(title: String, onClick: (View) -> Unit) = TextView(context).apply {
        text = title
        gravity = Gravity.CENTER
        setTextColor(Color.parseColor("#333333"))
        // 48dp is converted to pixels for the device's density.
        minHeight = DensityUtils.dpToPx(48)
        setOnClickListener(onClick)
    }
}
