package unnamed

import android.content.Context
import com.blankj.utilcode.util.PermissionUtils

/** Asks the system for permissions; the callback tells whether all were granted. */
object PermissionRequester {
    fun request(context: Context?, permissions: Array<String>, callback: (Boolean) -> Unit) {
        PermissionUtils.permission(*permissions)
            .callback { allGranted, _, _, _ -> callback(allGranted) }
            .request()
    }
}

/** The answer to the app's own explanation before it asks for a permission. */
class PermissionTipDialog {
    interface OnActionListener {
        fun confirm()
        fun cancel()
    }
}
