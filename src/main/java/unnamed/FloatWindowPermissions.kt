/*
 * Checks and requests the overlay permission and drives the single floating audio window.
 * FloatPermissionHelper and FloatWindowController are thin adapters over the same two pieces. A
 * request shows a dialog whose buttons report the user's choice to a listener. The caller then
 * opens the system settings itself through openPermissionSettings. Every controller wraps the one
 * AudioFloatView, which forwards to FloatViewManager.
 */
package unnamed

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/** The overlay permission the floating windows need. */
object FloatWindowPermissions {
    /** The user's answer to the request: go to the settings, refuse, or decide later. */
    interface OnConfirmListener {
        fun confirmSetting()

        fun confirmRefuse()

        fun confirmWaiting()
    }

    fun hasPermission(activity: Activity) = Settings.canDrawOverlays(activity)

    fun requestPermission(activity: Activity, message: String, listener: OnConfirmListener) {
        // Back or a touch outside cancels the dialog, which counts as deciding later; a button
        // click dismisses it without that callback.
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(com.zenbefen.android.lib_base.R.string.hmas_go_to_settings) { _, _ -> listener.confirmSetting() }
            .setNegativeButton(com.zenbefen.android.lib_base.R.string.hmas_cancel) { _, _ -> listener.confirmRefuse() }
            .setOnCancelListener { listener.confirmWaiting() }
            .show()
    }

    /**
     * The package: URI opens this app's own overlay screen rather than the list of all apps.
     */
    fun openPermissionSettings(activity: Activity) =
        activity.startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.packageName)))
}

/** The floating audio player of the activity in front: FloatViewManager's audio window. */
class AudioFloatView private constructor() {
    fun show() = FloatViewManager.showFloat()

    fun hide() = FloatViewManager.hideFloat()

    /**
     * Does nothing unless the layout currently held is the audio one.
     */
    fun updateState(state: Int) {
        (FloatViewManager.floatLayout as? com.zenbefen.android.lib_architecture.floatview.AudioFloatLayout)?.updateState(state)
    }

    companion object {
        private val instance = AudioFloatView()

        /**
         * The activity is not used: every caller gets the one shared view.
         */
        fun getInstance(activity: Activity) = instance
    }
}

/** The overlay permission, as the reflected audio player asks for it. */
object FloatPermissionHelper {
    interface Callback : FloatWindowPermissions.OnConfirmListener

    fun checkPermission(activity: Activity) = FloatWindowPermissions.hasPermission(activity)

    fun showPermissionDialog(activity: Activity, message: String, callback: Callback) =
        FloatWindowPermissions.requestPermission(activity, message, callback)

    fun requestPermission(activity: Activity) = FloatWindowPermissions.openPermissionSettings(activity)
}

/** The floating audio player, as the reflected audio player drives it. */
object FloatWindowController {
    fun get(activity: Activity?): Controller? = activity?.let { Controller(AudioFloatView.getInstance(it)) }

    class Controller(private val view: AudioFloatView) {
        fun show() = view.show()

        fun hide() = view.hide()

        fun update(state: Int) = view.updateState(state)
    }
}
