/*
 * Jetpack App Startup initializer with no dependencies that sets up DensityUtils, the Router
 * interceptors and route providers, and Glide defaults for ImageLoader. It returns true once
 * everything is registered. The Router setup here is what the Router.open calls in ProxyActivity
 * and SplashActivity resolve against.
 */
package com.zenbefen.android.lib_architecture.startup

import android.content.Context
import androidx.startup.Initializer
import com.bumptech.glide.request.RequestOptions
import com.zenbefen.android.lib_architecture.R
import unnamed.AppLinkRouterProvider
import unnamed.DensityUtils
import unnamed.FirstRouterInterceptor
import unnamed.HomeRouterProvider
import unnamed.ImageLoader
import unnamed.LauncherRouterProvider
import unnamed.Logger
import unnamed.NewsDetailRouterProvider
import unnamed.Router
import unnamed.ScanRouterProvider
import unnamed.WeChatMiniAppRouterInterceptor
import unnamed.WebRouterProvider

class UtilsInitializer : Initializer<Boolean?> {

    private val TAG = "UtilsInitializer"

    override fun create(context: Context): Boolean {
        Logger.debug(TAG, "create")

        /**
         * 初始化`DensityUtils`
         */
        DensityUtils.init(context.applicationContext)

        // 注册路由拦截器
        Router.addInterceptorAt(0, FirstRouterInterceptor())
        // This one is appended after any interceptors already registered, while
        // FirstRouterInterceptor was placed at index 0 ahead of all of them.
        Router.addInterceptor(WeChatMiniAppRouterInterceptor())

        // 注册路由 provider
        Router.registerProviders(
                LauncherRouterProvider(),
                HomeRouterProvider(),
                NewsDetailRouterProvider(),
                ScanRouterProvider(),
                WebRouterProvider(),
                AppLinkRouterProvider(),
        )

        // 设置imageLoader(Glide) 默认占位图
        ImageLoader.setDefaultOptions(
                RequestOptions()
                        .placeholder(R.drawable.hmas_image_placeholder)
                        .fallback(R.drawable.hmas_image_placeholder)
                        .error(R.drawable.hmas_image_placeholder)
        )

        return true
    }

    override fun dependencies(): MutableList<Class<out Initializer<*>>> {
        // An empty list lets App Startup create this without running other initializers first.
        return ArrayList()
    }
}
