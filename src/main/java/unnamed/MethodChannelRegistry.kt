package unnamed

/** Calls methods of the Flutter side, once something can carry them there. */
interface MethodInvoker {
    fun invokeMethod(method: String, arguments: Any?, result: (Any?) -> Unit)
}

/**
 * The channel to the Flutter side: calls go through the [MethodInvoker] set at start; without one
 * they are dropped with a log line.
 */
object MethodChannelRegistry {
    private var invoker: MethodInvoker? = null

    val instance: MethodChannelRegistry get() = this

    /** Whether calls may go out here; in the mini-program process they go over the Hoo interface. */
    var isReady = true
        @JvmName("assignReady") set

    var aidlInterface: com.zenbefen.android.lib_architecture.framework.HooAidlInterface? = null
        private set

    fun setReady(ready: Boolean) {
        isReady = ready
    }

    fun setAidlInterface(aidl: com.zenbefen.android.lib_architecture.framework.HooAidlInterface?) {
        aidlInterface = aidl
    }

    fun setMethodInvoker(invoker: MethodInvoker) {
        this.invoker = invoker
    }

    /** Calls a method of the Flutter side, whose answer is not awaited. */
    fun invokeMethod(method: String, arguments: Any?) = invokeMethod(method, arguments) {}

    fun invokeMethod(method: String, arguments: Any?, result: (Any?) -> Unit) {
        invoker?.invokeMethod(method, arguments, result) ?: Logger.warn("MethodChannelRegistry", "no Flutter channel for $method")
    }
}

typealias FlutterChannelManager = MethodChannelRegistry
