/*
 * Shows a dialog anchored to the right edge with a list of text rows, built on first show from the
 * list given to setItems, and remembers which row was tapped. The rows are created only once, so
 * setItems must be called before the first show; a later list does not change the menu. A tap
 * stores the row index and notifies the listener. Each show highlights the stored index, or row 0
 * if nothing has been picked yet.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import com.zenbefen.android.lib_hogeview.R

class SpeedMenuDialog {
    /**
     * The dialog stays null until the first show builds it; later shows reuse it.
     */
    private var dialog: Dialog? = null
    private lateinit var inflate: View
    private lateinit var menuLayout: LinearLayout
    private var clicker: OnItemClickListener? = null
    private var items: List<String> = mutableListOf()
    /**
     * A value of -1 means no row has been tapped; show treats it as row 0.
     */
    private var selectedIndex = -1
    private val itemViews = arrayListOf<TextView>()

    private fun createItemView(context: Context, item: String, position: Int): TextView {
        val view = TextView(context)
        view.text = item
        view.setTextColor(Color.WHITE)
        view.textSize = 17f
        // The position is the index into the items list given when the views were built; the next
        // show() highlights it.
        view.setOnClickListener {
            selectedIndex = position
            clicker?.onClick(it, position)
        }
        return view
    }

    private fun initDialog(context: Context?) {
        inflate =
            LayoutInflater.from(context).inflate(R.layout.player_dialog_more_list, null)
        menuLayout = inflate.findViewById(R.id.player_menu_list)

        // A null context fails here with an exception.
        dialog = Dialog(context!!, R.style.DialogRight)
        dialog!!.setCanceledOnTouchOutside(true)
        dialog!!.setContentView(inflate)
        val window = dialog!!.window!!
        val lp = window.attributes
        lp.gravity = Gravity.RIGHT
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = lp

        // 预创建
        if (items.isNotEmpty()) {
            // Each row is 254dp wide, has a 10dp top margin and padding of 24dp horizontally and
            // 10dp vertically.
            val itemWidth = DensityUtils.dp2px(254)
            val itemHeight = ViewGroup.LayoutParams.WRAP_CONTENT
            val itemLP = LinearLayout.LayoutParams(itemWidth, itemHeight)
            itemLP.topMargin = DensityUtils.dp2px(10)
            for (index in items.indices) {
                val itemView = createItemView(context, items[index], index)
                itemView.setPadding(
                    DensityUtils.dp2px(24), DensityUtils.dp2px(10),
                    DensityUtils.dp2px(24), DensityUtils.dp2px(10)
                )
                itemViews.add(itemView)
                menuLayout.addView(itemView, itemLP)
            }
        }

        val animationContent = DialogContent()
        DialogHelper.show(animationContent, dialog)
    }

    private fun highlightSelected(index: Int) {
        selectedIndex = index
        // An index with no matching row, such as 0 when there are no rows, leaves every row in the
        // normal background.
        for (i in itemViews.indices) {
            if (i == index) {
                itemViews[i].setBackgroundResource(R.drawable.player_dialog_speed_pressed)
            } else {
                itemViews[i].setBackgroundResource(R.drawable.player_dialog_speed_normal)
            }
        }
    }

    fun show(context: Context?) {
        if (dialog == null) {
            initDialog(context)
        }
        // For example, after row 2 is tapped, the next show highlights row 2; before any tap it
        // highlights row 0.
        highlightSelected(if (selectedIndex == -1) 0 else selectedIndex)
        dialog?.show()
    }

    fun dismiss() {
        dialog?.dismiss()
    }

    fun setClicker(clicker: OnItemClickListener) {
        this.clicker = clicker
    }

    fun setItems(list: List<String>) {
        // This only takes effect if it runs before the first show, because initDialog reads the
        // list once.
        items = list
    }

    interface OnItemClickListener {
        fun onClick(view: View, position: Int)
    }
}
