/*
 * Jetpack App Startup initializer that loads configuration with the application context,
 * initializes ConfigCenter and returns the ConfigCenter object. It lists RepositoryInitializer as
 * a dependency, so App Startup runs that first.
 */
package com.zenbefen.android.lib_architecture.startup

import android.content.Context
import androidx.startup.Initializer
import com.zenbefen.android.lib_repository.startup.RepositoryInitializer
import unnamed.ConfigCenter
import unnamed.ConfigLoader
import unnamed.Logger

class ConfigCenterInitializer : Initializer<ConfigCenter> {
    private val TAG = "ConfigCenterInitializer"
    override fun create(context: Context): ConfigCenter {
        Logger.info(TAG, "create")

        ConfigLoader.getInstance().load(context.applicationContext)
        ConfigCenter.init()

        return ConfigCenter
    }

    override fun dependencies(): MutableList<Class<out Initializer<*>>> {
        return mutableListOf(
                RepositoryInitializer::class.java
        )
    }
}
