/*
 * Creates the Weibo API object and registers the app with it, then sets a ready flag when the SDK
 * reports success. Callers check isReady before getSsoHandler, which throws if init never ran.
 */
package unnamed

import android.content.Context
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.openapi.IWBAPI
import com.sina.weibo.sdk.openapi.SdkListener
import com.sina.weibo.sdk.openapi.WBAPIFactory

/** The Weibo SDK, registered with the app key the main config gives; ready once it says so. */
object WeiboSdkManager {
    private const val SCOPE = "all"

    private var api: IWBAPI? = null

    private var ready = false

    fun init(context: Context, appKey: String, redirectUrl: String) {
        val created = WBAPIFactory.createWBAPI(context)
        api = created
        // The scope is "all". ready becomes true only in onInitSuccess; a failure is logged and
        // leaves ready false.
        created.registerApp(context, AuthInfo(context, appKey, redirectUrl, SCOPE), object : SdkListener {
            override fun onInitSuccess() {
                ready = true
            }

            override fun onInitFailure(e: Exception) {
                LogUtil.error("WeiboSdkManager", "微博初始化失败：${e.message}")
            }
        })
    }

    fun isReady() = ready

    /**
     * The !! throws a NullPointerException when init has not run.
     */
    fun getSsoHandler(): IWBAPI = api!!
}
