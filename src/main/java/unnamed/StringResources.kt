/*
 * Resolves string resources through the application's context, so activity-level configuration
 * does not apply; an unknown id throws Resources.NotFoundException.
 */
package unnamed

import androidx.annotation.StringRes
import com.zenbefen.android.lib_base.base.BaseApplication

/**
 * The app's strings by resource id.
 */
object StringResources {
    fun getString(@StringRes resId: Int): String = BaseApplication.getInstance().getString(resId)
}

typealias ResourceHelper = StringResources
typealias ResUtil = StringResources
typealias StringResolver = StringResources
typealias StringRes = StringResources
typealias StringLoader = StringResources
