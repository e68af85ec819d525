/*
 * Keeps one floating overlay window at a time, holding either a playback-speed panel or an audio
 * panel, and attaches it through the system WindowManager. Each show*Float call builds fresh
 * LayoutParams, creates its layout and adds it, then sets isAdded, which blocks any further add
 * until removeFloat clears it. showFloat, hideFloat and setPlaySpeed act only on the current
 * layout, and isShowing keeps show and hide from repeating. The WindowManager is fetched once and
 * cached, and the layout is held in a static field, so the first Context passed in stays
 * referenced.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.WindowManager

import com.zenbefen.android.lib_architecture.floatview.AudioFloatLayout
import com.zenbefen.android.lib_architecture.floatview.BaseFloatLayout
import com.zenbefen.android.lib_architecture.floatview.SettingPlaySpeedFloatLayout

object FloatViewManager {

    @SuppressLint("StaticFieldLeak")
    var floatLayout: BaseFloatLayout? = null
    private var windowManager: WindowManager? = null
    private var layoutParams: WindowManager.LayoutParams? = null
    var isShowing: Boolean = false
    var isAdded: Boolean = false
    var audioType: String = "program"

    @JvmStatic
    fun showSpeedFloat(context: Context) {
        // While a layout is attached, a second call returns at once, so the existing panel stays
        // and the new one is never created.
        if (isAdded) {
            return
        }
        layoutParams = WindowManager.LayoutParams()
        val wm = getWindowManager(context)
        floatLayout = SettingPlaySpeedFloatLayout(context)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams!!.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            layoutParams!!.type = WindowManager.LayoutParams.TYPE_PHONE
        }
        layoutParams!!.format = PixelFormat.RGBA_8888
        // FLAG_NOT_FOCUSABLE lets key input keep going to the window underneath instead of the
        // overlay.
        layoutParams!!.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        layoutParams!!.gravity = Gravity.START or Gravity.TOP
        val outMetrics = DisplayMetrics()
        // The non-null assertion relies on getWindowManager above having filled the cache.
        windowManager!!.defaultDisplay.getMetrics(outMetrics)

        // With START|TOP gravity the origin is the screen's top-left corner; on a 1080x2340
        // display this gives x=1080 and y=1170.
        layoutParams!!.x = outMetrics.widthPixels
        layoutParams!!.y = outMetrics.heightPixels / 2
        layoutParams!!.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams!!.height = WindowManager.LayoutParams.WRAP_CONTENT

        floatLayout!!.setParams(layoutParams)
        wm!!.addView(floatLayout, layoutParams)

        isAdded = true
    }

    @JvmStatic
    fun showAudioFloat(context: Context) {
        if (isAdded) {
            return
        }
        layoutParams = WindowManager.LayoutParams()
        val wm = getWindowManager(context)
        floatLayout = AudioFloatLayout(context)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams!!.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            layoutParams!!.type = WindowManager.LayoutParams.TYPE_PHONE
        }
        layoutParams!!.format = PixelFormat.RGBA_8888
        layoutParams!!.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        layoutParams!!.gravity = Gravity.START or Gravity.TOP
        val outMetrics = DisplayMetrics()
        windowManager!!.defaultDisplay.getMetrics(outMetrics)

        layoutParams!!.x = outMetrics.widthPixels
        // On a 1080x2340 display y is 1170 + 360 = 1530, placing the audio panel lower than the
        // speed panel.
        layoutParams!!.y = outMetrics.heightPixels / 2 + outMetrics.widthPixels / 3
        layoutParams!!.width = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams!!.height = WindowManager.LayoutParams.WRAP_CONTENT

        floatLayout!!.setParams(layoutParams)
        wm!!.addView(floatLayout, layoutParams)

        isAdded = true
    }

    @JvmStatic
    fun hideFloat() {
        floatLayout?.let {
            // Hides only a shown panel, so repeated calls do nothing.
            if (isShowing) {
                it.hide()
                isShowing = false
            }
        }
    }

    @JvmStatic
    fun removeFloat() {
        floatLayout?.let {
            // removeView runs only for an attached layout, but the flags are reset either way;
            // floatLayout itself is kept.
            if (isAdded) {
                windowManager?.removeView(it)
            }
            isShowing = false
            isAdded = false
        }
    }

    @JvmStatic
    fun refreshFloat() {
        floatLayout?.refresh()
    }

    @JvmStatic
    fun showFloat() {
        floatLayout?.let {
            if (!isShowing) {
                it.show()
                isShowing = true
            }
        }
    }

    @JvmStatic
    fun setPlaySpeed(rate: Int) {
        floatLayout?.let {
            // The rate is forwarded only while the panel is shown, so calls made while it is
            // hidden are dropped.
            if (isShowing) {
                it.setatesde(rate)
            }
        }
    }

    /**
     * The first Context given supplies the cached WindowManager, which later calls reuse.
     */
    private fun getWindowManager(context: Context): WindowManager? {
        if (windowManager == null) {
            windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        }
        return windowManager
    }
}
