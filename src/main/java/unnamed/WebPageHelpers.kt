/*
 * Small helpers for the web page screens: status bar colour, rounded corners, registries of open
 * screens and floating pages, stored page permissions, and a consent dialog shown before
 * permissions are asked. The registries are singletons fed by the screens' own calls.
 * FloatPageManager holds pages until remove is called for them.
 */
package unnamed

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import java.lang.ref.WeakReference

/** Where a floating page sits on the screen. */
enum class PagePosition { left, right, top, bottom, center, centerGrows }

/** The web page screen's view model. */
class WebViewModel : BaseViewModel()

/** Colours the status bar of an activity. */
object StatusBarUtil {
    fun setColor(activity: Activity, color: Int) {
        // The colour shows only where the window draws the system bar backgrounds.
        activity.window.statusBarColor = color
    }
}

/** Rounds a view's corners. */
object CornerHelper {
    fun setRadius(view: View, radius: Int) {
        view.outlineProvider = object : ViewOutlineProvider() {
            // The outline is built from the view's size when it is asked for. The radius is in
            // pixels, so 16 rounds each corner by 16 px.
            override fun getOutline(view: View, outline: Outline) = outline.setRoundRect(0, 0, view.width, view.height, radius.toFloat())
        }
        // Without clipToOutline the outline would shape only the shadow, not the drawn content.
        view.clipToOutline = true
    }
}

/** The web page screens that are open, latest last. */
object ActivityRegistry {
    /**
     * Weak references, so a listed activity can still be collected once it is gone.
     */
    private val activities = ArrayList<WeakReference<Activity>>()

    fun register(activity: Activity) {
        // Before adding, drops entries whose activity has been collected or is finishing.
        activities.removeAll { it.get() == null || it.get()!!.isFinishing }
        activities.add(WeakReference(activity))
    }
}

/** The floating web pages that are open, by their unique sign: opening one with a sign closes the last with it. */
class FloatPageManager private constructor() {
    /**
     * Kept in insertion order with strong references, so a page stays listed until remove is
     * called for it.
     */
    private val pages = LinkedHashMap<Activity, String?>()

    fun add(activity: Activity, sign: String?) {
        // Finishes every page that carries the same sign: a second page signed "a" finishes the
        // first one. filterValues builds a new map, so pages is not iterated while they finish. A
        // null sign closes nothing.
        if (sign != null) pages.filterValues { it == sign }.keys.forEach { it.finish() }
        pages[activity] = sign
    }

    fun remove(activity: Activity) {
        pages.remove(activity)
    }

    companion object {
        private val instance = FloatPageManager()

        fun getInstance() = instance
    }
}

/** A permission of a page (a WebView resource) and whether the user granted it. */
data class PermissionRecord(val resource: String, val granted: Boolean)

/** Keeps the page permissions the user granted, so a page is not asked about them again. */
object PermissionRecorder {
    /**
     * Stored under the resource name itself, so android.webkit.resource.VIDEO_CAPTURE maps to true
     * or false.
     */
    fun record(record: PermissionRecord) = AppStore.put(record.resource, record.granted)
}

/** Tells the user why the app asks for permissions before it does. */
object PrivacyDialog {
    interface Callback {
        fun onAgree()

        fun onRefuse()
    }

    /**
     * Each permission is shown by its last dotted segment, so android.permission.CAMERA appears as
     * CAMERA, one per line.
     */
    fun show(activity: Activity, permissions: Array<String>, callback: Callback) {
        // Not cancelable: back presses and outside taps do not dismiss it, so it closes only
        // through its buttons.
        AlertDialog.Builder(activity)
            .setTitle(com.zenbefen.android.lib_base.R.string.hmas_permission_apply)
            .setMessage(permissions.joinToString("\n") { it.substringAfterLast('.') })
            .setPositiveButton(com.zenbefen.android.lib_base.R.string.hmas_agree) { _, _ -> callback.onAgree() }
            .setNegativeButton(com.zenbefen.android.lib_base.R.string.hmas_cancel) { _, _ -> callback.onRefuse() }
            .setCancelable(false)
            .show()
    }
}

/** The web framework's page activity is the app's WebActivity. */
typealias HogeWebViewActivity = com.zenbefen.android.comp_webview.WebActivity
