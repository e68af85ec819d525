/*
 * Starts Weibo OAuth sign-in from an Activity and reports the outcome as a LoginResult posted on
 * the EventBus stream named by the caller's event code. The entry point asks WeiboSdkManager for
 * an SSO handler and authorizes with a callback bound to that name; cancel, success and error each
 * post one result.
 */
package unnamed

import android.app.Activity
import com.zenbefen.android.lib_architecture.model.LoginResult
import com.zenbefen.android.lib_architecture.model.UserInfo
import com.sina.weibo.sdk.auth.Oauth2AccessToken
import com.sina.weibo.sdk.auth.WbAuthListener
import com.sina.weibo.sdk.common.UiError

/**
 * 微博登录辅助类
 */
class WeiboLoginHelper private constructor() {

    companion object {
        /**
         * 微博登录主入口
         * SDK 未就绪时直接返回，授权结果通过 eventCode 对应的事件流发送
         */
        fun loginWithWeibo(activity: Activity, eventCode: String) {
            // When the SDK is not ready, nothing is posted, so subscribers to the stream receive
            // no event.
            if (!WeiboSdkManager.isReady()) {
                return
            }
            val ssoHandler = WeiboSdkManager.getSsoHandler()
            ssoHandler.authorize(activity, WeiboAuthCallback(eventCode))
        }
    }

    /**
     * 微博授权回调内部类
     */
    private class WeiboAuthCallback(
        private val eventName: String
    ) : WbAuthListener {

        override fun onCancel() {
            val loginResult = LoginResult(userInfo = UserInfo())
            loginResult.message = "微博授权取消"
            EventBus.getStream(eventName, LoginResult::class.java).post(loginResult)
        }

        override fun onComplete(token: Oauth2AccessToken?) {
            val loginResult = LoginResult(userInfo = UserInfo())
            // Only this path sets loginState; a null token leaves userId and accessToken null.
            loginResult.loginState = "success"
            loginResult.message = "登录成功"
            loginResult.userInfo?.userId = token?.uid
            loginResult.userInfo?.accessToken = token?.accessToken
            EventBus.getStream(eventName, LoginResult::class.java).post(loginResult)
        }

        override fun onError(error: UiError?) {
            // Built without a userInfo argument, unlike the other two results.
            val loginResult = LoginResult()
            loginResult.message = error?.errorMessage
            EventBus.getStream(eventName, LoginResult::class.java).post(loginResult)
        }
    }
}
