/*
 * Runs the app's launch sequence behind the splash screen, then moves to the home route and opens
 * any urlScheme passed in by ProxyActivity. onCreate injects urlScheme, registers the LaunchFlow
 * tasks and waits for the splash to become ready, all before super.onCreate. It then either goes
 * home at once or dispatches the flow itself. launchStarted is shared between that path and the
 * splash-ready callback, so only the first one dispatches the flow. The home route is taken only
 * when LaunchFlow.start reports true.
 */
package com.zenbefen.android.lib_architecture.splash

import android.content.Intent
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.zenbefen.android.lib_architecture.R
import java.util.concurrent.atomic.AtomicBoolean
import unnamed.CommonMethods
import unnamed.CommonStartupTask
import unnamed.ConditionalStartupTask
import unnamed.ConfigCenter
import unnamed.DelayedTaskScheduler
import unnamed.InitialStartupTask
import unnamed.InterceptorRequest
import unnamed.LaunchFlow
import unnamed.LegacyStartupTask
import unnamed.Logger
import unnamed.PrivacyPolicyInterceptor
import unnamed.Router
import unnamed.SystemUtil
import unnamed.SplashReadiness

@Route(path = "/launcher/splash")
open class SplashActivity : FragmentActivity() {

    @Autowired
    @JvmField
    var urlScheme: String? = null
    val TAG = "SplashActivity"
    
    // 确保启动流程只触发一次：onCreate 入口与退出动画回调入口共用此标志
    val launchStarted = AtomicBoolean(false)

    fun navigateToHome() {
        Logger.debug(TAG, "启动流程结束")
        ARouter.getInstance()
            .build("/home/default")
            .withTransition(R.anim.splash_alpha_in, R.anim.splash_alpha_out)
            .navigation(this)

        // The link is opened 100 ms after the home navigation is issued, and only when urlScheme
        // is non-null.
        DelayedTaskScheduler().postDelayed({ urlScheme?.let { Router.open(it, this) } }, 100)
        finish()
    }

    fun awaitSplashReady(splash: SplashReadiness) {
        Logger.debug(TAG, "startLauncherCenter")
        splash.onReady { screen ->
            Logger.debug(TAG, "启动动画结束")

            // 灰色主题仅作用于启动页时，对启动页视图置灰
            val themeConfig = ConfigCenter.themeConfig
            if (themeConfig != null && themeConfig.type == "GRAY") {
                val validRange = themeConfig.validRange
                // Gray applies only to the splash when it is not global; for example, global 0
                // with splash 1 grays the container, while global 1 skips this.
                if (validRange != null && validRange.global != 1 && validRange.splash == 1) {
                    SystemUtil.setViewGrayscale(screen.container)
                }
            }

            // If onCreate already claimed the flow, the ready callback only dismisses the splash.
            if (!launchStarted.get()) {
                val group = screen.container as ViewGroup
                group.removeAllViews()
                launchStarted.compareAndSet(false, true)
                Logger.debug(TAG, "setOnExitAnimationListener - 启动流程开始")
                LaunchFlow.dispatch(InterceptorRequest(container = group, splashScreen = screen))
            } else {
                screen.dismiss()
            }
        }
    }

    fun initStartupTasks() {
        LaunchFlow.prepare()

        ConfigCenter.homeAdData.setValue(null);

        LaunchFlow.addTask(InitialStartupTask())

        // Tasks are added in this order, so CommonStartupTask runs after the conditional task and
        // before the privacy interceptor when the config version changed.
        if (ConfigCenter.isConfigVersionChanged()) {
            LaunchFlow.addTask(ConditionalStartupTask())
        }

        LaunchFlow.addTask(CommonStartupTask())

        if (ConfigCenter.isConfigVersionChanged()) {
            LaunchFlow.addTask(PrivacyPolicyInterceptor())
        }

        // LegacyStartupTask is added only below Android 12 (API 31).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            LaunchFlow.addTask(LegacyStartupTask())
        }

        LaunchFlow.start(this@SplashActivity) { result ->
            if (result == true) {
                navigateToHome()
            }
        }
    }

    override fun getResources(): Resources {
        val resources = super.getResources()
        CommonMethods.fixFontScale(resources)
        return resources
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val splashReadiness = SplashReadiness.attach(this)

        ARouter.getInstance().inject(this)

        initStartupTasks()

        awaitSplashReady(splashReadiness)

        super.onCreate(savedInstanceState)

        Logger.debug(TAG, "SplashActivity intent:" + this.intent + ", extras: " + this.intent.extras)
        // The flags must match exactly. NEW_TASK | CLEAR_TOP | CLEAR_TASK with no extras goes home
        // without running the flow, and any other flag combination falls through to the next
        // check.
        if (this.intent.flags == (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            && this.intent.extras == null
        ) {
            // 带清栈标志且无参数时直接进入首页
            navigateToHome()
        } else if ((this.intent.flags == Intent.FLAG_ACTIVITY_NEW_TASK && this.intent.extras == null) || hasUrlScheme()) {
            // A plain NEW_TASK launch without extras, or any launch carrying a link, claims the
            // flow here. The splash layout and flow appear only when the config version changed or
            // a link exists; otherwise it goes straight home.
            if (!launchStarted.get()) {
                launchStarted.compareAndSet(false, true)
                if (ConfigCenter.isConfigVersionChanged() || hasUrlScheme()) {
                    setContentView(R.layout.activity_splash)
                    Logger.debug(TAG, "FLAG_RECEIVER_FOREGROUND - 启动流程开始")
                    val container = findViewById<ViewGroup>(R.id.splash_container)
                    LaunchFlow.dispatch(InterceptorRequest(container = container))
                } else {
                    navigateToHome()
                }
            }
        }
    }

    /**
     * 判断是否有URL 启动
     */

    fun hasUrlScheme(): Boolean {
        return urlScheme != null && urlScheme!!.isNotEmpty()
    }
}
