/*
 * Stand-in for the Hoo SDK's component base (see HooSDK.kt), on the Weex stand-in: a native view a
 * mini-program page shows, made for its container, and told of its activity's lifecycle.
 */
package com.zenbefen.hoosdk.framework

import android.content.Context
import android.view.View
import com.taobao.weex.WXSDKInstance
import com.taobao.weex.ui.action.BasicComponentData
import com.taobao.weex.ui.component.WXVContainer

abstract class HooComponent<T : View>(
    val instance: WXSDKInstance,
    val parent: WXVContainer<*>,
    val isLazy: Boolean,
    val basicComponentData: BasicComponentData<*>,
) {
    /** The component's view, made on first use. */
    val hostView: T by lazy { initComponentHostView(instance.context) }

    protected abstract fun initComponentHostView(context: Context): T

    open fun onActivityDestroy() {}

    open fun onActivityPause() {}

    open fun onActivityResume() {}
}
