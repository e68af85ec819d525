/*
 * Stand-in for Flutter's method channels (io.flutter.plugin.common, not served): a call of the
 * Dart side (its method name and arguments) and the channel that carries calls both ways. There
 * is no Dart side here: what the app sends goes to whatever the messenger hands it to, and a call
 * "from Dart" is one that something of this process hands to the channel's handler.
 */
package io.flutter.plugin.common

/** A call of a method: its name and its arguments (a map, or one value). */
class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?) {
    /**
     * Non-map arguments give null here; Flutter's MethodCall throws ClassCastException for them.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as? Map<String, Any?>)?.get(key) as T?

    fun hasArgument(key: String): Boolean = (arguments as? Map<*, *>)?.containsKey(key) == true

    @Suppress("UNCHECKED_CAST")
    fun <T> arguments(): T? = arguments as T?
}

/** Carries a channel's messages to the other side: the engine's. */
fun interface BinaryMessenger {
    fun send(channel: String, call: MethodCall, result: MethodChannel.Result?)
}

/** A named channel of method calls between the app and its Dart side. */
class MethodChannel(private val messenger: BinaryMessenger, val name: String) {
    interface Result {
        fun success(result: Any?)

        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)

        /**
         * Does nothing by default here; in Flutter every Result must implement notImplemented.
         */
        fun notImplemented() {}
    }

    interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    var handler: MethodCallHandler? = null
        private set

    fun setMethodCallHandler(handler: MethodCallHandler?) {
        this.handler = handler
    }

    fun invokeMethod(method: String, arguments: Any?, result: Result? = null) =
        messenger.send(name, MethodCall(method, arguments), result)
}
