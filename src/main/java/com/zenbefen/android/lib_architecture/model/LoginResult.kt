/*
 * Mutable login outcome: unless given, the state is "failure" and the message comes from a string
 * resource.
 */
package com.zenbefen.android.lib_architecture.model

import com.zenbefen.android.lib_base.R
import unnamed.ResourceHelper

data class LoginResult(
    var loginState: String? = "failure",
    var message: String? = ResourceHelper.getString(R.string.hmas_login_failed), var userInfo: UserInfo? = null
) {
}
