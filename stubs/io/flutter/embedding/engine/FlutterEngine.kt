/*
 * Stand-in for the Flutter engine (io.flutter.embedding.engine, not served): no Dart runs here.
 * The engine's messenger keeps each call the app sends to the Dart side, and its plugin registry
 * attaches each plugin to that messenger and to its platform view registry, as the real engine
 * does when it starts.
 */
package io.flutter.embedding.engine

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.platform.PlatformViewRegistry

class FlutterEngine {
    /** The calls the app sent to the Dart side, by channel name. */
    val sent = ArrayList<Pair<String, MethodCall>>()

    val dartExecutor = BinaryMessenger { channel, call, _ -> sent.add(channel to call) }

    val platformViewRegistry = PlatformViewRegistry()

    private val plugins = PluginRegistry(this)

    fun getPlugins() = plugins

    class PluginRegistry(private val engine: FlutterEngine) {
        fun add(plugin: FlutterPlugin) {
            // Attaches on every add, even a plugin already added; Flutter's engine skips a
            // repeated plugin class.
            plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(engine.dartExecutor, engine.platformViewRegistry))
        }
    }
}

/** A plugin of the engine, told when it is attached. */
interface FlutterPlugin {
    class FlutterPluginBinding(val binaryMessenger: BinaryMessenger, val platformViewRegistry: PlatformViewRegistry)

    fun onAttachedToEngine(binding: FlutterPluginBinding)

    fun onDetachedFromEngine(binding: FlutterPluginBinding) {}
}
