package unnamed

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** Tells, while the home screen is there, when the app goes to the background and comes back. */
class LifecycleHelper(private val activity: Activity) : Application.ActivityLifecycleCallbacks {
    private var started = 0

    fun start() = activity.application.registerActivityLifecycleCallbacks(this)

    fun stop() = activity.application.unregisterActivityLifecycleCallbacks(this)

    override fun onActivityStarted(activity: Activity) {
        if (started++ == 0) Logger.info("LifecycleHelper", "app in the foreground")
    }

    override fun onActivityStopped(activity: Activity) {
        if (--started == 0) Logger.info("LifecycleHelper", "app in the background")
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
