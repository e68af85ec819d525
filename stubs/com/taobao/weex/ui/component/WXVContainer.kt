/* Stand-in for Weex's container component (see com/taobao/weex/WXSDKInstance.kt): its laid-out size in pixels. */
package com.taobao.weex.ui.component

open class WXVContainer<T>(val layoutWidth: Float, val layoutHeight: Float)
