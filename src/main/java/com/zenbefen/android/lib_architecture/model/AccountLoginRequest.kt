package com.zenbefen.android.lib_architecture.model

/** A login asked of a platform; its result is posted on the event bus under [eventCode]. */
data class AccountLoginRequest(val eventCode: String)
