/*
 * Stand-in for the Flutter embedding (io.flutter.embedding.android, not served): there is no
 * Flutter engine here, so a Flutter container shows its surface and the name of the page it would
 * run. Only the members the app calls are here.
 */
package io.flutter.embedding.android

import android.content.Context
import android.os.Bundle
import android.view.SurfaceView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.ComponentActivity

/** The view the engine draws a page on. */
class FlutterSurfaceView(context: Context) : SurfaceView(context)

object FlutterActivityLaunchConfigs {
    enum class BackgroundMode { opaque, transparent }
}

/** An activity that hosts one Flutter page, named by the intent's "url". */
open class FlutterActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val surface = FlutterSurfaceView(this)
        val content = FrameLayout(this)
        content.addView(surface)
        content.addView(TextView(this).apply { text = intent.getStringExtra("url") })
        setContentView(content)
        // Always called here; FlutterActivity calls it only when it renders on a surface, not a
        // texture view.
        onFlutterSurfaceViewCreated(surface)
    }

    open fun onFlutterSurfaceViewCreated(flutterSurfaceView: FlutterSurfaceView) {}
}
