package unnamed

import android.view.View
import androidx.databinding.DataBindingComponent
import com.android.hoge.webview_java.framework.external.HogeWebView
import com.zenbefen.android.lib_hogeview.view.ActionBar
import com.zenbefen.android.mod_newsdetail.R

/** The binding of activity_news_detail: the article under its title bar. */
class NewsDetailBinding(component: DataBindingComponent?, root: View) : StaticBinding(component, root) {
    val titleBar: ActionBar = root.findViewById(R.id.title_bar)
    val webView: HogeWebView = root.findViewById(R.id.news_web_view)
}
