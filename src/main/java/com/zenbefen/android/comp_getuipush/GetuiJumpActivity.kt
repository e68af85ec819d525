/*
 * Handles a tap on a push notification. In one onCreate pass it reads the routing extras put in by
 * the notification receiver, removes the notification, opens the target and closes itself. It has
 * no layout of its own.
 */
package com.zenbefen.android.comp_getuipush

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.text.TextUtils

import unnamed.Logger
import unnamed.Router

/**
 * 点击推送通知后的跳转页面，处理完成后立即关闭
 */
class GetuiJumpActivity : Activity() {
    private fun handleNotificationClick() {
        val moduleId = intent.getStringExtra("module_id")
        val id = intent.getStringExtra("id")
        val outLink = intent.getStringExtra("outlink")
        // -1 marks a missing notifyId; in that case every notification of the app is cleared
        // instead of just one.
        val notifyId = intent.getIntExtra("notifyId", -1)
        // These four extras are only written to the log here.
        val hgMessageType = intent.getStringExtra("hg_message_type")
        val bgImageUrl = intent.getStringExtra("bg_image_url")
        val iconImageUrl = intent.getStringExtra("icon_image_url")
        val brief = intent.getStringExtra("brief")
        Logger.info(
            "examplesoft",
            "推送消息内容：module_id:$moduleId  id:$id  outLink:$outLink  notifyId;$notifyId  hg_message_tye:$hgMessageType  bg_image_url:$bgImageUrl  icon_image+url:$iconImageUrl  brief:$brief"
        )
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (notifyId != -1) {
            notificationManager.cancel(notifyId)
        } else {
            notificationManager.cancelAll()
        }
        // An outlink wins over a module id: the module opens only when the link is null or empty.
        // Its id travels in the map, with a null id turned into "".
        if (TextUtils.isEmpty(outLink) && !TextUtils.isEmpty(moduleId)) {
            val map: MutableMap<String, String> = HashMap()
            map["id"] = id ?: ""
            Router.openModule(
                moduleId.toString(),
                application, map
            )
        } else if (!TextUtils.isEmpty(outLink)) {

            // Without an outlink or a module id nothing is opened; the page only closes.
            Router.open(outLink!!, application)
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleNotificationClick()
    }
}
