/*
 * The base screen class: every screen that extends it has its routed extras injected at the start
 * of onCreate.
 */
package com.zenbefen.android.lib_base.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.android.arouter.launcher.ARouter

/**
 * The base of the app's screens: a screen opened by route gets its @Autowired fields from the
 * route's extras before it is created.
 */
open class BaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so fragments restored there and subclass code
        // after it already see the injected field values.
        ARouter.getInstance().inject(this)
        super.onCreate(savedInstanceState)
    }
}
