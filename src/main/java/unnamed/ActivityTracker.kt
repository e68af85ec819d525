/*
 * Reads the top live activity from BaseApplication's list.
 */
package unnamed

import com.zenbefen.android.lib_base.base.BaseApplication

/**
 * The activity on top of the stack that BaseApplication keeps.
 */
object ActivityTracker {
    /**
     * Returns the object itself, for callers that reach it through instance().
     */
    fun instance() = this

    /** The activity on top, as the platform type the callers read it as, nullable or not. */
    fun currentActivity() = BaseApplication.getInstance().getCurrentActivity()

    /** The page in front: its activity. */
    fun currentPage(): Any? = currentActivity()
}

/**
 * The same object under a second name.
 */
typealias AppManager = ActivityTracker
