package unnamed

import android.app.Activity
import com.zenbefen.android.lib_base.base.BaseApplication

/**
 * The activity on top of the stack that BaseApplication keeps.
 */
object ActivityTracker {
    fun instance() = this

    fun currentActivity(): Activity? = BaseApplication.getInstance().getCurrentActivity()
}

typealias AppManager = ActivityTracker
