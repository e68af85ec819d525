/*
 * Lets each login platform hand over its answer in one shape, as WXEntryActivity does for WeChat.
 */
package com.zenbefen.android.lib_architecture.model

/** A platform's answer to a login request: its error code (0 when granted) and the granted code. */
interface IAccountAuthResp {
    fun getErrCode(): Int

    fun getCode(): String?
}
