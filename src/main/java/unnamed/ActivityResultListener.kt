/*
 * The callback through which a platform receives activity results passed on by
 * ActivityResultDispatcher.
 */
package unnamed

import android.app.Activity
import android.content.Intent

/** Gets the results of the activities a platform (a payment, a login) started. */
interface ActivityResultListener {
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, intent: Intent?)
}

/**
 * The same interface under a second name.
 */
typealias ActivityResultHandler = ActivityResultListener
