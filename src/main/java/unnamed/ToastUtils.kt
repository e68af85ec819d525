/*
 * Shows short toasts with the application context, posted through the main-thread executor so that
 * any thread may call it.
 */
package unnamed

import android.view.Gravity
import android.widget.Toast
import androidx.annotation.StringRes
import com.zenbefen.android.lib_base.base.BaseApplication

/**
 * Short toasts over the app, from a string resource or a text.
 */
object ToastUtils {
    val instance: ToastUtils get() = this

    fun show(@StringRes resId: Int) = show(StringResources.getString(resId))

    fun show(text: CharSequence?, gravity: Int = Gravity.BOTTOM) {
        MainThreadExecutor.execute {
            Toast.makeText(BaseApplication.getInstance(), text, Toast.LENGTH_SHORT).apply {
                // Only a non-bottom gravity overrides the system's default toast position.
                if (gravity != Gravity.BOTTOM) setGravity(gravity, 0, 0)
                show()
            }
        }
    }
}

typealias ToastUtil = ToastUtils
typealias ToastHelper = ToastUtils
