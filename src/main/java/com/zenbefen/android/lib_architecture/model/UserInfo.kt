package com.zenbefen.android.lib_architecture.model

/** What a platform's login hands back: the account and its token, or WeChat's code. */
data class UserInfo(
    var userId: String? = null,
    var accessToken: String? = null,
    var code: String? = null,
)
