/*
 * View holder for the version update dialog. It finds four text views at construction, and writes
 * the version and content into them whenever result is set, directly or through setVariable under
 * BR.result.
 */
package unnamed

import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.zenbefen.android.lib_architecture.R
import com.zenbefen.android.lib_architecture.model.VersionResult

/** The binding of dialog_version_update, whose variable is the [VersionResult] it offers. */
class DialogVersionUpdateBinding(component: DataBindingComponent?, root: View) : StaticBinding(component, root) {
    val version: TextView = root.findViewById<TextView>(R.id.version)
    val content: TextView = root.findViewById<TextView>(R.id.content)
    val update: TextView = root.findViewById<TextView>(R.id.update)
    val close: TextView = root.findViewById<TextView>(R.id.close)

    var result: VersionResult? = null
        private set

    fun setResult(result: VersionResult?) {
        this.result = result
        // A null result clears both texts to "".
        version.text = result?.version ?: ""
        content.text = result?.content ?: ""
    }

    override fun setVariable(variableId: Int, value: Any?): Boolean {
        // false tells the data-binding caller this layout has no such variable.
        if (variableId != BR.result) return false
        // A value that is not a VersionResult throws ClassCastException.
        setResult(value as VersionResult?)
        return true
    }
}
