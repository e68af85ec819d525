package com.zenbefen.android.lib_architecture.model

/** A payment the JS bridge asks for: the request id its answer goes back under, and the order. */
data class PayRequest(
    val requestId: String,
    val data: String,
)
