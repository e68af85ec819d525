package com.zenbefen.android.lib_architecture

import unnamed.ActivitySplashBinding
import unnamed.DialogVersionUpdateBinding
import unnamed.LayoutBindingMapper
import unnamed.PrivacyBinding

/** DataBinderMapperImpl for this package: the splash, privacy-consent and version-update layouts. */
class DataBinderMapperImpl : LayoutBindingMapper(
    listOf(com.zenbefen.android.lib_base.DataBinderMapperImpl()),
    Layout(R.layout.activity_splash, "activity_splash", ::ActivitySplashBinding),
    Layout(R.layout.home_privacypolicy, "home_privacypolicy", ::PrivacyBinding),
    Layout(R.layout.dialog_version_update, "dialog_version_update", ::DialogVersionUpdateBinding),
)
