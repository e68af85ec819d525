/*
 * The base of the app's startup initializers, which decides when each step runs.
 */
package com.zenbefen.android.lib_base.base

import android.app.Application
import android.content.Context
import androidx.startup.Initializer
import unnamed.Analytics

/**
 * The contract of the app's androidx.startup initializers. [create] runs [preInitialize] at once
 * and [initializeInternal] only when the initializer needs no user consent; one that does needs
 * consent is started later, by the queue it put itself into in [preInitialize].
 */
open class BaseInitializer : Initializer<Unit> {
    override fun create(context: Context) {
        // In any process other than the main one (process name not equal to the package name),
        // nothing runs at all, not even preInitialize.
        if (onlyInitializeInMainProcess() && Application.getProcessName() != context.packageName) {
            return
        }
        Analytics.preInitialized(this)
        preInitialize(context)
        if (!needUserPrivacy()) {
            initializeInternal(context)
        }
    }

    /** Runs at start, before the user's consent. */
    open fun preInitialize(context: Context) {
    }

    /** The part of the start that may run only once the user has agreed, where that is needed. */
    open fun initializeInternal(context: Context) {
    }

    /**
     * The default false lets initializeInternal run at once, inside create.
     */
    open fun needUserPrivacy(): Boolean = false

    open fun onlyInitializeInMainProcess(): Boolean = true

    open fun logTag(): String? = javaClass.simpleName

    /**
     * Declaring no dependencies leaves the order among initializers to androidx.startup.
     */
    override fun dependencies(): List<Class<out Initializer<*>?>?> = emptyList()
}
