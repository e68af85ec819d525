/*
 * Exercises CommonMethods against a bare AppCompatActivity after Host.start. The version check
 * reaches the local server and offers a dialog. The update handler is fed a parsed answer
 * directly. A share model is built from page params, and permission checks are read without any
 * prompt. Asynchronous results are awaited by idling the main looper, or by blocking on a one-slot
 * queue, for at most ten seconds.
 */
package unnamed

import android.Manifest
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.zenbefen.android.lib_architecture.R
import com.zenbefen.android.lib_architecture.model.VersionUpdateBean
import com.zenbefen.android.start.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CommonMethodsTest {
    private lateinit var activity: AppCompatActivity

    @Before
    fun start() {
        Host.start()
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    @Test
    fun aNewerVersionFromTheVersionApiIsOfferedInADialog() {
        var offered: Boolean? = null
        CommonMethods.checkVersionUpdate(activity, { offered = it })
        // The callback comes through the main looper after the network answer, so the loop idles
        // the looper until offered is set.
        val end = System.currentTimeMillis() + 10_000
        while (offered == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(true, offered)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("1.1.0", dialog.findViewById<TextView>(R.id.version)!!.text.toString())
    }

    @Test
    fun noDialogWhenTheVersionIsCurrent() {
        var offered: Boolean? = null
        val current = JsonUtils.fromJson("""{"error_code":200,"result":{"is_update":"0"}}""", VersionUpdateBean::class.java)
        // Calling the handler directly with is_update "0" skips the network; it must report false
        // and show no dialog at all.
        CommonMethods.Companion.VersionUpdateHandler(activity) { offered = it }.invoke(current)
        assertEquals(false, offered)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun aShareModelIsBuiltFromThePageParams() {
        val params = mapOf(
            "contentType" to "web", "shareTitle" to "标题", "shareBrief" to "摘要",
            "shareLink" to "https://example.org/n/1", "shareType" to "Friends", "shareImageType" to "networkURL",
        )
        val built = java.util.concurrent.ArrayBlockingQueue<com.zenbefen.android.lib_architecture.model.ShareModel>(1)
        CommonMethods.fetchShareModel(activity, params) { built.put(it) }
        // poll gives null after ten seconds, and the !! turns a callback that never came into a
        // failed test.
        val model = built.poll(10, java.util.concurrent.TimeUnit.SECONDS)!!
        assertEquals(ShareContentType.Web, model.contentType)
        assertEquals("标题", model.title)
        assertEquals("摘要", model.description)
        assertEquals("https://example.org/n/1", model.shareUrl)
        assertEquals(ShareScene.Friends, model.shareType)
        // brand is not among the params; "WeChat" is the value fetchShareModel is expected to fill
        // in.
        assertEquals("WeChat", model.brand)
        // No image URL: the app icon stands in.
        assertNotNull(model.thumbData)
    }

    @Test
    fun permissionsHeldOrRefusedWithoutAsking() {
        var result: Boolean? = null
        CommonMethods.checkPermissionWithRequest(activity, "1") { result = it }
        // Nothing is granted yet, so the check must answer false at once instead of raising a
        // request.
        assertEquals(false, result)

        // Granting exactly PrivacyConfig.requiredPermissions turns the answer to true, while
        // RECORD_AUDIO is expected to remain ungranted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*PrivacyConfig.requiredPermissions())
        CommonMethods.checkPermissionWithRequest(activity, "1") { result = it }
        assertEquals(true, result)
        assertFalse(PrivacyConfig.hasPermissions(activity, arrayOf(Manifest.permission.RECORD_AUDIO)))
    }
}
