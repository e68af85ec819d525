/*
 * Stand-in for Weex (com.taobao.weex, not served), which the Hoo SDK's components are built on: a
 * page instance with its context, a component's parent container with its laid-out size, a
 * component's data, and the callback a component answers a page's call through. Only the members
 * the app calls are here.
 */
package com.taobao.weex

import android.content.Context

class WXSDKInstance(val context: Context)
