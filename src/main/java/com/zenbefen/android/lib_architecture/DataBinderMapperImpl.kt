package com.zenbefen.android.lib_architecture

import unnamed.ActivitySplashBinding
import unnamed.DialogAdvertisementBinding
import unnamed.DialogPermissionGuideBinding
import unnamed.DialogVersionUpdateBinding
import unnamed.LayoutBindingMapper
import unnamed.PrivacyBinding
import unnamed.RecyclerItemHomeAdvertisementBinding
import unnamed.SnackBarBinding

/** DataBinderMapperImpl for this package: the splash, privacy-consent, version-update, floating-ad and home dialog layouts. */
class DataBinderMapperImpl : LayoutBindingMapper(
    listOf(com.zenbefen.android.lib_base.DataBinderMapperImpl()),
    Layout(R.layout.activity_splash, "activity_splash", ::ActivitySplashBinding),
    Layout(R.layout.home_privacypolicy, "home_privacypolicy", ::PrivacyBinding),
    Layout(R.layout.dialog_version_update, "dialog_version_update", ::DialogVersionUpdateBinding),
    Layout(R.layout.snack_bar, "snack_bar", ::SnackBarBinding),
    Layout(R.layout.dialog_advertisement, "dialog_advertisement", ::DialogAdvertisementBinding),
    Layout(R.layout.dialog_permission_guide, "dialog_permission_guide", ::DialogPermissionGuideBinding),
    Layout(R.layout.recycler_item_home_advertisement, "recycler_item_home_advertisement", ::RecyclerItemHomeAdvertisementBinding),
)
