/*
 * Builds an AlertDialog that lists the two option labels and has a cancel button, and passes one
 * of three fixed strings to the caller's callback.
 */
package unnamed

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle

/** Offers two options and cancel; the choice is told as "option1", "option2" or "cancel". */
class TwoOptionsDialog(
    private val optionOne: String,
    private val optionTwo: String,
    private val onChoice: (String) -> Unit,
) : BaseDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setItems(arrayOf(optionOne, optionTwo)) { _, which -> onChoice(if (which == 0) "option1" else "option2") }
            .setNegativeButton(com.zenbefen.android.lib_base.R.string.hmas_cancel) { _, _ -> onChoice("cancel") }
            .create()
}
