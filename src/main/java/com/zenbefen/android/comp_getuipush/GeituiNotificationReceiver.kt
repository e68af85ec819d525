/*
 * Builds and posts a high-importance notification for each push broadcast, with a large icon that
 * is a remote image, the app icon or nothing. onReceive reads the message extras, wraps them into
 * an intent for GetuiJumpActivity, and fills the shared builder and manager fields. It then calls
 * showNotification, which posts from those fields either at once or after Glide delivers the
 * bitmap. Because showNotification only reads the fields, onReceive must set them before calling
 * it.
 */
package com.zenbefen.android.comp_getuipush

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.TextUtils
import androidx.core.app.NotificationCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

import unnamed.Logger

class GeituiNotificationReceiver : BroadcastReceiver() {
    /**
     * Set in onReceive and read by showNotification and the Glide callbacks; both stay null until
     * onReceive runs.
     */
    private var notificationManager: NotificationManager? = null
    private var builder: NotificationCompat.Builder? = null
    /**
     * Replaced in each onReceive by a time-based value. That one number is the notification id,
     * the PendingIntent request code and the notifyId extra that the jump activity cancels.
     */
    private var notificationId = 101

    private fun showNotification(context: Context, imageUrl: String?, isExistPic: Boolean) {
        // Picture flag off: post the notification without a large icon.
        if (!isExistPic) {
            if (notificationManager != null) {
                notificationManager!!.notify(
                    notificationId,
                    builder?.build()
                )
            }
            return
        }
        // Picture flagged but the URL is null or empty: the app icon is used as the large icon.
        if (TextUtils.isEmpty(imageUrl)) {
            val bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.appicon)
            builder?.setLargeIcon(bitmap)
            if (notificationManager != null) {
                notificationManager!!.notify(
                    notificationId,
                    builder?.build()
                )
            }
            return
        }
        // The bitmap arrives asynchronously: the receive stays open until it has, and a failed
        // load posts the notification without it.
        val pendingResult = goAsync()
        Glide.with(context).asBitmap().load(imageUrl)
            .into(object : SimpleTarget<Bitmap?>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
                    builder!!.setLargeIcon(resource)
                    notificationManager!!.notify(
                        notificationId,
                        builder!!.build()
                    )
                    pendingResult?.finish()
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    notificationManager!!.notify(notificationId, builder!!.build())
                    pendingResult?.finish()
                }
            })
    }

    override fun onReceive(context: Context, intent: Intent) {
        val title = intent.getStringExtra("title")
        val content = intent.getStringExtra("content")
        val indexPic = intent.getStringExtra("indexpic")
        val moduleId = intent.getStringExtra("module_id")
        val id = intent.getStringExtra("id")
        val outLink = intent.getStringExtra("outlink")
        val isExistPic = intent.getBooleanExtra("isEixstPic", false)

        Logger.info(
            "push",
            " title = $title  module_id = $moduleId  id = $id  outlink = $outLink  content = $content"
        )

        /**
         * id 不能写死，需要随机生成，否在运行多条推送消息的时候，只会展示最后一条消息
         */
        notificationId = System.currentTimeMillis().toInt()
        // The extras carry everything GetuiJumpActivity reads to route the click and to cancel
        // this notification.
        val jumpIntent = Intent(context, GetuiJumpActivity::class.java)
        jumpIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        jumpIntent.putExtra("outlink", outLink)
        jumpIntent.putExtra("module_id", moduleId)
        jumpIntent.putExtra("id", id)
        jumpIntent.putExtra("title", title)
        jumpIntent.putExtra("content", content)
        jumpIntent.putExtra("notifyId", notificationId)
        val jumpIntents: Array<Intent> =
            arrayOf(jumpIntent)

        // Android 12 (S) and later require an explicit mutability flag, so IMMUTABLE is added
        // there. Using notificationId as the request code keeps each notification's PendingIntent
        // separate; with one shared code, FLAG_UPDATE_CURRENT would overwrite the extras of
        // earlier notifications that are still visible.
        val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getActivities(
                context,
                notificationId,
                jumpIntents,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        } else {
            PendingIntent.getActivities(
                context,
                notificationId,
                jumpIntents,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
        val channelId = "PUSH_CHANNEL_ID"

        builder = NotificationCompat.Builder(
            context,
            channelId
        )
        notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android 8 (O). Creating one whose id already exists does not
        // add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId, "PUSH_CHANNEL_NAME",
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager?.createNotificationChannel(channel)
        }
        // The text falls back to the title when content is null or empty; e.g. title "News" with
        // content "" shows "News" as both title and text.
        builder!!.setSmallIcon(R.drawable.appicon).setContentTitle(title).setContentText(
            if (TextUtils.isEmpty(content)) title else content
        ).setTicker(title)

        builder!!.setContentIntent(pendingIntent)

        // Auto-cancel removes the notification when tapped, and the jump activity also cancels it
        // by id.
        builder!!.setAutoCancel(true)

        showNotification(context, indexPic, isExistPic)
    }
}
