/*
 * Implementations dispatch by methodName, read the argument string, and reply through an AIDL
 * callback that may cross processes.
 */
package com.zenbefen.android.lib_architecture.interfaces

import com.zenbefen.android.lib_architecture.framework.HooAidlCallback

/** The app's functions for the mini-programs, by name, answering through the callback. */
interface IHooExpandMethod {
    fun callHooExpandMethod(methodName: String, arguments: String, callback: HooAidlCallback)
}
