/*
 * Stand-in for the Getui push SDK (com.igexin.sdk, not served): a push service whose server sends
 * client ids and messages cannot be had here. PushManager knows whether the SDK was started and
 * takes the receipts the app sends for its messages; what the server would send, a test or the
 * host hands to the app's GTIntentService.
 */
package com.igexin.sdk

import android.content.Context

class PushManager private constructor() {
    private var context: Context? = null

    /** The receipts sent: task id, message id, action id. */
    val feedback = ArrayList<Triple<String?, String?, Int>>()

    fun initialize(context: Context) {
        // Only keeps the application context; the SDK's initialize also starts its push service
        // and connects.
        this.context = context.applicationContext
    }

    fun isInitialized() = context != null

    /** Takes a receipt for a message; false while the SDK has not been started. */
    fun sendFeedbackMessage(context: Context, taskId: String?, messageId: String?, actionId: Int): Boolean {
        if (!isInitialized()) return false
        feedback.add(Triple(taskId, messageId, actionId))
        return true
    }

    companion object {
        private val instance = PushManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
