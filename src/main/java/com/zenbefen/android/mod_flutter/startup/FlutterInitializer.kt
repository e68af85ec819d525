/*
 * Registers the native side of the Flutter method channels once RepositoryInitializer has run.
 * ServiceRegistry receives a FlutterMethodCallHandler and a default ChannelRegistration, then
 * MethodChannelRegistry gets a FlutterMethodInvoker as its invoker.
 */
package com.zenbefen.android.mod_flutter.startup

import android.content.Context
import androidx.startup.Initializer
import com.zenbefen.android.lib_repository.startup.RepositoryInitializer
import com.zenbefen.android.mod_flutter.FlutterMethodInvoker
import unnamed.ChannelRegistration
import unnamed.FlutterMethodCallHandler
import unnamed.Logger
import unnamed.MethodChannelRegistry
import unnamed.ServiceRegistry

class FlutterInitializer : Initializer<Unit> {

    /**
     * Logs from this class appear under the tag "ConfigCenterInitializer", not under its own class
     * name.
     */
    private val TAG: String = "ConfigCenterInitializer"


    override fun create(context: Context) {
        initializeFlutter(context)
    }

    private fun initializeFlutter(context: Context) {
        Logger.info(TAG, "create")
        ServiceRegistry.register(FlutterMethodCallHandler())
        ServiceRegistry.register(ChannelRegistration.Default())
        // 设置 Flutter 方法调用处理
        MethodChannelRegistry.setMethodInvoker(FlutterMethodInvoker())
    }

    override fun dependencies(): List<Class<out Initializer<*>?>> {
        // Startup runs RepositoryInitializer's create before this class's create.
        return listOf(
            RepositoryInitializer::class.java,
        )
    }
}
