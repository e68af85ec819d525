/*
 * Plugs statistics set-up into the BaseInitializer hooks. preInitialize registers a fresh
 * StatisticSDKInitializer instance with Analytics, and initializeInternal registers a
 * ThirdSdkInitializer built from the context with StatisticRegistry. The class tells
 * BaseInitializer that it depends on RepositoryInitializer, runs only in the main process and
 * needs user privacy.
 */
package com.zenbefen.android.mod_flutter.startup

import android.content.Context
import androidx.startup.Initializer
import com.zenbefen.android.lib_base.base.BaseInitializer
import com.zenbefen.android.lib_repository.startup.RepositoryInitializer
import unnamed.Analytics
import unnamed.StatisticRegistry
import unnamed.ThirdSdkInitializer

class StatisticSDKInitializer : BaseInitializer() {

    private val TAG: String = StatisticSDKInitializer::class.java.simpleName

    override fun initializeInternal(context: Context) {
        super.initializeInternal(context)
        StatisticRegistry.register(ThirdSdkInitializer(context))
    }

    override fun preInitialize(context: Context) {
        super.preInitialize(context)
        // Registers a new instance rather than this one, so Analytics holds a separate object.
        Analytics.register(StatisticSDKInitializer())
    }


    override fun dependencies(): List<Class<out Initializer<*>?>> {
        return listOf(
            RepositoryInitializer::class.java,
        )
    }

    override fun onlyInitializeInMainProcess(): Boolean {
        return true
    }

    override fun needUserPrivacy(): Boolean {
        return true
    }

}
