/*
 * Copies launch-intent extras into the same-named fields of a WebActivity, one key per field. Each
 * read passes the field's current value as the default, so the initializers in WebActivity act as
 * fallbacks when a key is absent. String reads also keep the current value when the extras bundle
 * is null or the stored string is null. A SerializationService is looked up through the router
 * first and kept in a private field.
 */
package com.zenbefen.android.comp_webview

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import unnamed.Router

class `WebActivity$$ARouter$$Autowired` : ISyringe {
    /**
     * The cast requires a WebActivity: null or any other type throws before any field is touched.
     */
    override fun inject(instance: Any?) {
        serializationService = Router.getInstance().navigation(SerializationService::class.java)
        val target = instance as WebActivity
        // url has no initializer, so it is assigned only when the extras hold a non-null "url"
        // string and stays uninitialized otherwise.
        target.intent.extras?.getString("url")?.let { target.url = it }
        // Numeric extras use Intent getters that return the supplied default when the key is
        // missing, e.g. no "widthPercent" leaves 1.0f and no "customWidth" leaves 0.
        target.widthPercent = target.intent.getFloatExtra("widthPercent", target.widthPercent)
        target.heightPercent = target.intent.getFloatExtra("heightPercent", target.heightPercent)
        target.customWidth = target.intent.getIntExtra("customWidth", target.customWidth)
        target.customHeight = target.intent.getIntExtra("customHeight", target.customHeight)
        // String pattern: null extras give the current value, and a null result from getString
        // gives the current value, so a nullable field such as pageTransition stays null and a
        // non-null one keeps its initializer.
        target.customPosition = target.intent.extras?.let { target.intent.extras!!.getString("customPosition", target.customPosition)?: target.customPosition } ?: target.customPosition
        target.pageTransition = target.intent.extras?.let { target.intent.extras!!.getString("pageTransition", target.pageTransition)?: target.pageTransition } ?: target.pageTransition
        target.uniqueSign = target.intent.extras?.let { target.intent.extras!!.getString("uniqueSign", target.uniqueSign)?: target.uniqueSign } ?: target.uniqueSign
        target.title = target.intent.extras?.let { target.intent.extras!!.getString("title", target.title)?: target.title } ?: target.title
        target.hiddenTitle = target.intent.getIntExtra("hiddenTitle", target.hiddenTitle)
        target.forbiddenLeftSlid = target.intent.getIntExtra("forbiddenLeftSlid", target.forbiddenLeftSlid)
        target.hideTopView = target.intent.getIntExtra("hideTopView", target.hideTopView)
        target.hiddenFullButton = target.intent.getIntExtra("hiddenFullButton", target.hiddenFullButton)
        target.showShareButton = target.intent.getIntExtra("showShareButton", target.showShareButton)
        target.showOutlinkMenu = target.intent.getIntExtra("showOutlinkMenu", target.showOutlinkMenu)
        target.showProgress = target.intent.getIntExtra("showProgress", target.showProgress)
        target.progressColor = target.intent.extras?.let { target.intent.extras!!.getString("progressColor", target.progressColor)?: target.progressColor } ?: target.progressColor
        target.hgWebShareTitle = target.intent.extras?.let { target.intent.extras!!.getString("hgWebShareTitle", target.hgWebShareTitle)?: target.hgWebShareTitle } ?: target.hgWebShareTitle
        target.hgWebShareContentUrl = target.intent.extras?.let { target.intent.extras!!.getString("hgWebShareContentUrl", target.hgWebShareContentUrl)?: target.hgWebShareContentUrl } ?: target.hgWebShareContentUrl
        target.hgWebShareImgUrl = target.intent.extras?.let { target.intent.extras!!.getString("hgWebShareImgUrl", target.hgWebShareImgUrl)?: target.hgWebShareImgUrl } ?: target.hgWebShareImgUrl
        target.hgWebShareBrief = target.intent.extras?.let { target.intent.extras!!.getString("hgWebShareBrief", target.hgWebShareBrief)?: target.hgWebShareBrief } ?: target.hgWebShareBrief
        target.navBarColor = target.intent.extras?.let { target.intent.extras!!.getString("navBarColor", target.navBarColor)?: target.navBarColor } ?: target.navBarColor
        target.showStatusBar = target.intent.getIntExtra("showStatusBar", target.showStatusBar)
    }


    private var serializationService: SerializationService? = null
}
