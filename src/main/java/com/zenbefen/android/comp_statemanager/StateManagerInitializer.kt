package com.zenbefen.android.comp_statemanager

import android.content.Context
import unnamed.FollowManager
import unnamed.FollowRegistry
import unnamed.j71

// StateManagerInitializer 负责向 `FollowRegistry` 注册 `FollowManager`。
class StateManagerInitializer : j71<Boolean> {
    override fun create(context: Context): Boolean {
        FollowRegistry.register(FollowManager)
        return true
    }

    /**
     * Returns an empty list, so this initializer declares no other initializer that must run
     * before it.
     */
    override fun dependencies(): MutableList<Class<out j71<*>?>?> {
        return mutableListOf()
    }

}
