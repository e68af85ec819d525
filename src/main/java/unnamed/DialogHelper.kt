/*
 * Shows alert dialogs through one shared instance, and gives a Builder type for the app's dialogs.
 */
package unnamed

import android.app.Activity
import android.app.AlertDialog
import android.content.Context

/** The app's plain message dialogs. */
class DialogHelper private constructor() {
    /** Shows the message; with [onRetry], a button to try again as well. */
    fun showDialog(activity: Activity?, message: String, onRetry: (() -> Unit)? = null) {
        // A null or finishing activity gets no dialog, since a dialog needs a live window to
        // attach to.
        if (activity == null || activity.isFinishing) return
        val builder = AlertDialog.Builder(activity).setMessage(message).setPositiveButton("确定", null)
        // The retry button is added only with onRetry; the positive button just closes the dialog.
        onRetry?.let { retry -> builder.setNegativeButton("重试") { _, _ -> retry() } }
        builder.show()
    }

    companion object {
        val instance = DialogHelper()

        /** Shows a dialog; [content] is the host it shows over. */
        fun show(content: DialogContent, dialog: android.app.Dialog?) {
            // The dialog is shown only if it is not null.
            dialog?.show()
        }
    }
}

/** The app's dialogs with a title and two buttons, built as AlertDialogs are. */
object CustomDialog {
    class Builder(context: Context) : AlertDialog.Builder(context)
}
