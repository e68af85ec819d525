/*
 * Stand-in for Flutter's platform views (io.flutter.plugin.platform, not served): a native view
 * that a Flutter page embeds, which the engine makes through the factory registered for its type,
 * and disposes of.
 */
package io.flutter.plugin.platform

import android.content.Context
import android.view.View

interface PlatformView {
    fun getView(): View?

    fun dispose()
}

/** Makes the platform views of one type from the creation arguments a Flutter page gives. */
abstract class PlatformViewFactory {
    abstract fun create(context: Context, viewId: Int, args: Any?): PlatformView
}

/** The engine's platform view types, each with its factory. */
class PlatformViewRegistry {
    private val factories = HashMap<String, PlatformViewFactory>()

    /**
     * A repeated type here replaces the old factory yet gives false; Flutter keeps the old one.
     */
    fun registerViewFactory(viewTypeId: String, factory: PlatformViewFactory) = factories.put(viewTypeId, factory) == null

    /** What the engine does when a Flutter page embeds a view of this type. */
    fun create(viewTypeId: String, context: Context, viewId: Int, args: Any?) = factories[viewTypeId]?.create(context, viewId, args)
}
