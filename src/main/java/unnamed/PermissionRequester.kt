package unnamed

import android.content.Context
import com.blankj.utilcode.util.PermissionUtils

/** Asks the system for permissions; the callback tells whether all were granted. */
object PermissionRequester {
    interface Callback {
        fun onGranted()
        fun onDenied()
    }

    val instance: PermissionRequester get() = this

    fun request(context: Context?, permissions: Array<String>, callback: (Boolean) -> Unit) {
        PermissionUtils.permission(*permissions)
            .callback { allGranted, _, _, _ -> callback(allGranted) }
            .request()
    }

    /** Asks the system for the permissions; the answer comes to the activity's onRequestPermissionsResult. */
    fun requestPermissions(activity: android.app.Activity, permissions: Array<String>, requestCode: Int) =
        androidx.core.app.ActivityCompat.requestPermissions(activity, permissions, requestCode)

    fun request(context: Context?, permissions: Array<String>, callback: Callback) =
        request(context, permissions) { granted -> if (granted) callback.onGranted() else callback.onDenied() }
}

/** The answer to the app's own explanation before it asks for a permission. */
class PermissionTipDialog {
    interface OnActionListener {
        fun confirm()
        fun cancel()
    }
}
