/* Stand-in for Weex's component data (see com/taobao/weex/WXSDKInstance.kt): the component's type and its props. */
package com.taobao.weex.ui.action

class BasicComponentData<T>(val componentType: String, val attributes: Map<String, Any?> = emptyMap())
