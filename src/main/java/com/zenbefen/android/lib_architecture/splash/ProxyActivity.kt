/*
 * Takes a deep-link intent, pulls the URL-encoded value after "link=" out of its data string,
 * decodes it, routes it, and then closes itself. onCreate and onNewIntent both call handleIntent
 * and then finish, so the activity never stays on screen. If this is the app's only activity, the
 * link goes through the splash route so the launch flow runs first. Otherwise Router opens the
 * link directly.
 */
package com.zenbefen.android.lib_architecture.splash

import android.content.Intent
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.zenbefen.android.lib_architecture.base.BaseMvvmActivity
import com.zenbefen.android.lib_base.base.BaseApplication
import java.net.URLDecoder
import unnamed.ActivitySplashBinding
import unnamed.Logger
import unnamed.Router
import unnamed.SplashReadiness
import unnamed.SplashViewModel

@Route(path = "/launcher/proxy")
class ProxyActivity : BaseMvvmActivity<ActivitySplashBinding, SplashViewModel>() {

    val TAG = "ProxyActivity"

    var schemeUrl: String = ""

    fun handleIntent(intent: Intent?) {
        if (intent == null) {
            return
        }
        val dataString: String? = intent.getDataString()
        Logger.verbose(TAG,"alex scheme data : $dataString")
        if (null != dataString) {
            val split = dataString.split("link=")
            if (split.size > 1) {
                schemeUrl = split[1]
            }
        }

        // A link that cannot be decoded takes the default route below.
        schemeUrl = try { URLDecoder.decode(schemeUrl, "UTF-8") } catch (e: IllegalArgumentException) { "" }

        // 没有 link 参数时默认使用 hmas
        if (schemeUrl.isEmpty()) {
            schemeUrl = "hmas"
        }

        // A count of 1 means this proxy is the only live activity, so the splash route carries the
        // link as its "urlScheme" extra.
        if (BaseApplication.getInstance().getActivityCount() == 1) {
            ARouter.getInstance()
                .build("/launcher/splashScheme")
                    .withString("urlScheme", this.schemeUrl)
                    .withTransition(com.zenbefen.android.lib_base.R.anim.alpha_in_normal, com.zenbefen.android.lib_base.R.anim.alpha_out_normal)
                .navigation()
        } else {
            Router.open(this.schemeUrl, this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        SplashReadiness.attach(this)
        super.onCreate(savedInstanceState)
        // A recreated instance has a non-null bundle and skips routing, so a link already handled
        // is not opened again.
        if (savedInstanceState == null) {
            handleIntent(this.intent)
        }

        finish()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
        finish()
    }

    override val layoutId: Int
        get() = com.zenbefen.android.lib_architecture.R.layout.activity_splash
    override val viewModelClass: Class<SplashViewModel>
        get() = SplashViewModel::class.java

    override fun initView() {
    }
}
