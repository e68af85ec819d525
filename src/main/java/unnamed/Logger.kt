package unnamed

import android.util.Log

/**
 * The app's one logger, onto android.util.Log. Each level takes (tag, message) or (message); a
 * Throwable as the message is logged with its stack trace.
 */
object Logger {
    private const val TAG = "HMAS"

    val instance: Logger get() = this

    fun verbose(tag: String?, msg: Any?) = write(Log.VERBOSE, tag, msg)
    fun verbose(msg: Any?) = verbose(TAG, msg)

    fun debug(tag: String?, msg: Any?) = write(Log.DEBUG, tag, msg)
    fun debug(msg: Any?) = debug(TAG, msg)
    fun d(tag: String?, msg: Any?) = debug(tag, msg)
    fun log(tag: String?, msg: Any?) = debug(tag, msg)
    fun log(msg: Any?) = debug(TAG, msg)
    fun debugLog(msg: Any?) = debug(TAG, msg)
    fun logMessage(msg: Any?) = debug(TAG, msg)
    fun logDetail(tag: String?, msg: Any?) = verbose(tag, msg)

    fun info(tag: String?, msg: Any?) = write(Log.INFO, tag, msg)
    fun info(msg: Any?) = info(TAG, msg)
    fun i(tag: String?, msg: Any?) = info(tag, msg)
    fun logInfo(tag: String?, msg: Any?) = info(tag, msg)

    fun warn(tag: String?, msg: Any?) = write(Log.WARN, tag, msg)

    fun error(tag: String?, msg: Any?) = write(Log.ERROR, tag, msg)
    fun e(msg: Any?) = error(TAG, msg)
    fun errorLog(tag: String?, msg: Any?) = error(tag, msg)
    fun exception(tag: String?, e: Throwable?) = error(tag, e)
    fun logException(tag: String?, e: Throwable?) = error(tag, e)

    private fun write(priority: Int, tag: String?, msg: Any?) {
        val text = if (msg is Throwable) Log.getStackTraceString(msg) else msg.toString()
        Log.println(priority, tag ?: TAG, text)
    }
}

typealias LogUtil = Logger
