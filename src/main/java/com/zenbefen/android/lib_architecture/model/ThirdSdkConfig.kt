package com.zenbefen.android.lib_architecture.model

/** The parameters of one third-party SDK in the main config's thirdpartySDK. */
data class ThirdSdkConfig(
    val appId: String? = null,
    val appKey: String? = null,
    val appSecret: String? = null,
    val redirectUrl: String? = null,
    val buglyAppId: String? = null,
    val sobeyAreaId: String? = null,
    val sobeyAppId: String? = null,
    val siteId: String? = null,
)
