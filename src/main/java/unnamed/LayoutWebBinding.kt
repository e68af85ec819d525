package unnamed

import android.view.View
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingComponent
import com.android.hoge.webview_java.framework.external.HogeWebView
import com.zenbefen.android.comp_webview.R
import com.zenbefen.android.lib_hogeview.view.ActionBar

/** The binding of layout_web: the page (its bar, progress and web view) in a container over the screen. */
class LayoutWebBinding(component: DataBindingComponent?, root: View) : StaticBinding(component, root) {
    val container: ConstraintLayout = root.findViewById(R.id.container)
    val actionBar: ActionBar = root.findViewById(R.id.action_bar)
    val progressBar: ProgressBar = root.findViewById(R.id.progress_bar)
    val webView: HogeWebView = root.findViewById(R.id.web_view)
}
