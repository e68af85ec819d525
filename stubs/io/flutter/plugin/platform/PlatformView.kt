/*
 * Stand-in for Flutter's platform views (io.flutter.plugin.platform, not served): a native view
 * that a Flutter page embeds, which the engine asks for and disposes of.
 */
package io.flutter.plugin.platform

import android.view.View

interface PlatformView {
    fun getView(): View?

    fun dispose()
}
