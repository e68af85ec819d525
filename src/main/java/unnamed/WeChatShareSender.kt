/*
 * Builds WeChat media messages for a web page or an image and sends each one as a SendMessageToWX
 * request. Each message carries a square thumbnail and each request a transaction tag.
 */
package unnamed

import android.graphics.Bitmap
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.zenbefen.android.comp_hgwechat.AccountWeChat

/** Sends shares to WeChat through AccountWeChat's API; scene is a SendMessageToWX.Req scene. */
object WeChatShareSender {
    /**
     * Thumbnails are scaled to 150 by 150 pixels with filtering, whatever the source's aspect
     * ratio.
     */
    private const val THUMB_SIZE = 150

    fun shareWebPage(url: String, title: String?, description: String?, thumb: Bitmap?, scene: Int) {
        val message = WXMediaMessage(WXWebpageObject(url))
        message.title = title
        message.description = description
        // The web page thumbnail is optional; without one, the message carries no thumbnail.
        thumb?.let { message.setThumbImage(Bitmap.createScaledBitmap(it, THUMB_SIZE, THUMB_SIZE, true)) }
        send("webpage", message, scene)
    }

    fun shareImage(image: Bitmap, description: String?, scene: Int) {
        val message = WXMediaMessage(WXImageObject(image))
        message.description = description
        // The shared image is also scaled down to serve as its own thumbnail.
        message.setThumbImage(Bitmap.createScaledBitmap(image, THUMB_SIZE, THUMB_SIZE, true))
        send("img", message, scene)
    }

    private fun send(type: String, message: WXMediaMessage, scene: Int) {
        val req = SendMessageToWX.Req()
        // The transaction is the type tag followed by the current milliseconds, for example "img"
        // plus the clock value.
        req.transaction = type + System.currentTimeMillis()
        req.message = message
        req.scene = scene
        // The request goes out through AccountWeChat's shared api field, which the tests replace
        // to capture requests.
        AccountWeChat.api.sendReq(req)
    }
}
