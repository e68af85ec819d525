/*
 * Registers FollowManager with FollowRegistry when androidx.startup runs this initializer, returns
 * true, and declares no initializers it must run after.
 */
package com.zenbefen.android.comp_statemanager

import android.content.Context
import androidx.startup.Initializer
import unnamed.FollowManager
import unnamed.FollowRegistry

// StateManagerInitializer 负责向 `FollowRegistry` 注册 `FollowManager`。
class StateManagerInitializer : Initializer<Boolean> {
    override fun create(context: Context): Boolean {
        FollowRegistry.register(FollowManager)
        return true
    }

    override fun dependencies(): MutableList<Class<out Initializer<*>?>?> {
        return mutableListOf()
    }

}
