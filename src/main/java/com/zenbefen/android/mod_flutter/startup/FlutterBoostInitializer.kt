/*
 * Sets up the FlutterBoostHost singleton for AndroidX Startup, with a route config naming the
 * transparent and the normal container activity, and returns the host as this initializer's
 * result. The setup callback runs once the engine reports ready and adds a new EngineReadyListener
 * to the engine's plugin collection. No dependencies are declared, so Startup imposes no order
 * relative to other initializers.
 */
package com.zenbefen.android.mod_flutter.startup

import android.app.Application
import android.content.Context
import androidx.startup.Initializer
import com.zenbefen.android.mod_flutter.activity.HogeFlutterActivity
import com.zenbefen.android.mod_flutter.activity.HogeFlutterTransparentActivity
import unnamed.EngineReadyListener
import unnamed.FlutterBoostHost
import unnamed.FlutterRouteConfig
import unnamed.Logger

class FlutterBoostInitializer : Initializer<FlutterBoostHost> {

    val TAG = FlutterBoostInitializer::class.java.simpleName

    override fun create(context: Context): FlutterBoostHost {
        Logger.debug(TAG, "create")
        val boostHost = FlutterBoostHost.instance()
        boostHost.setup(
            context as Application,
            FlutterRouteConfig(HogeFlutterTransparentActivity::class.java, HogeFlutterActivity::class.java)
        ) {
            Logger.debug(TAG, "FlutterBoostInitializer ---- engine初始化成功")
            // engine 就绪后注册监听
            it?.getPlugins()?.let { plugins ->
                val listener: EngineReadyListener =
                    EngineReadyListener()
                // Skipped when the callback argument or its getPlugins() result is null, leaving no
                // listener registered.
                plugins.add(listener)
            }

        }
        return boostHost
    }

    override fun dependencies(): List<Class<out Initializer<*>?>> {
        // Empty, so this initializer waits on no other initializer.
        return emptyList()
    }
}
