/* Stand-in for Weex's JS callback (see com/taobao/weex/WXSDKInstance.kt): a component's answer to a page's call. */
package com.taobao.weex.bridge

interface JSCallback {
    fun invoke(data: Any?)

    fun invokeAndKeepAlive(data: Any?)
}
