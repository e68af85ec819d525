/*
 * Sets up the data layer's download manager at startup and reports success.
 */
package com.zenbefen.android.lib_repository.startup

import android.content.Context
import androidx.startup.Initializer
import unnamed.DownloadManager

/**
 * Sets up the data layer: the HTTP client of DownloadManager.
 */
class RepositoryInitializer : Initializer<Boolean> {
    override fun create(context: Context): Boolean {
        // Given the application context, so no shorter-lived context is kept.
        DownloadManager.init(context.applicationContext)
        return true
    }

    /**
     * With no dependencies, androidx.startup may run it in any order among the other initializers.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}
