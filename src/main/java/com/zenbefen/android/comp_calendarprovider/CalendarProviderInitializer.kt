/*
 * Registers CalendarProvider with ProviderRegistry when androidx startup runs this initializer.
 * The empty dependency list means no other initializer must run first, and create always returns
 * true.
 */
package com.zenbefen.android.comp_calendarprovider

import android.content.Context
import androidx.startup.Initializer
import unnamed.CalendarProvider
import unnamed.ProviderRegistry

/**
 * 初始化日历服务
 */
class CalendarProviderInitializer : Initializer<Boolean> {
    override fun create(context: Context): Boolean {
        ProviderRegistry.register(CalendarProvider)
        return true
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return ArrayList()
    }

}
