/*
 * Looks up the four views of the privacy consent layout under the given root once, at
 * construction. Because the fields are non-null, construction throws if any of content_layout,
 * privacy_content, agree_button or disagree_button is missing from the root.
 */
package unnamed

import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.zenbefen.android.lib_architecture.R

/** The binding of home_privacypolicy, the privacy consent. */
class PrivacyBinding(component: DataBindingComponent?, root: View) : StaticBinding(component, root) {
    val contentLayout: LinearLayout = root.findViewById<LinearLayout>(R.id.content_layout)
    val privacyContent: WebView = root.findViewById<WebView>(R.id.privacy_content)
    val agreeButton: TextView = root.findViewById<TextView>(R.id.agree_button)
    val disagreeButton: TextView = root.findViewById<TextView>(R.id.disagree_button)
}
