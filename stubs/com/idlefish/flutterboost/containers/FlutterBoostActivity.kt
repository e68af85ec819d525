/*
 * Stand-in for FlutterBoost's containers (com.idlefish.flutterboost, not served): the activity and
 * the fragment that host a Flutter page by its url, with the page's params as "url_param". There
 * is no engine behind them (see io.flutter.embedding.android.FlutterActivity). Only the members the
 * app calls are here.
 */
package com.idlefish.flutterboost.containers

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.android.FlutterActivityLaunchConfigs.BackgroundMode
import java.io.Serializable

open class FlutterBoostActivity : FlutterActivity() {
    /** Called when the engine has attached to this container. */
    open fun U() {}

    /** Makes the intent that opens a page in a container of the given class. */
    class CachedEngineIntentBuilder(private val activityClass: Class<out FlutterBoostActivity>) {
        private var backgroundMode = BackgroundMode.opaque
        private var destroyEngine = false
        private var url = ""
        private var params: Map<String, Any?> = emptyMap()

        fun backgroundMode(mode: BackgroundMode) = apply { backgroundMode = mode }

        fun destroyEngineWithActivity(destroy: Boolean) = apply { destroyEngine = destroy }

        fun url(url: String) = apply { this.url = url }

        fun urlParams(params: Map<String, Any?>) = apply { this.params = params }

        fun build(context: Context): Intent = Intent(context, activityClass)
            .putExtra("background_mode", backgroundMode.name)
            .putExtra("destroy_engine_with_activity", destroyEngine)
            .putExtra("url", url)
            .putExtra("url_param", HashMap(params) as Serializable)
    }
}

/** A fragment that hosts one Flutter page: arguments "url" and "url_param". */
open class FlutterBoostFragment : Fragment() {
    /**
     * Shows the page url as plain text, whereas FlutterBoost's fragment renders the Flutter page
     * through its engine.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply { text = getUrl() }

    fun getUrl(): String? = arguments?.getString("url")

    @Suppress("UNCHECKED_CAST")
    fun getUrlParams(): Map<String, Any?> = arguments?.getSerializable("url_param") as? Map<String, Any?> ?: emptyMap()
}
