package com.zenbefen.android.lib_architecture.model

/** The device as the pages are told of it: its Android API level. */
data class DeviceInfo(val sdkVersion: String)
