/*
 * Opens the news detail page through the router with a JSON page parameter, then reads back what
 * its web view was last given through loadDataWithBaseURL. An article passed inline as hmas_html
 * is expected to show at once. An article named by id is fetched from the local server on port
 * 18080, so fetched keeps idling the main looper until data appears. Host.start runs before each
 * test so that the content providers and that server exist.
 */
package com.zenbefen.android.mod_newsdetail

import android.os.Looper
import com.zenbefen.android.start.Host
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.Router

@RunWith(RobolectricTestRunner::class)
class NewsDetailTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Before
    fun start() {
        Host.start()
        idle()
    }

    private fun open(parameter: JSONObject): NewsDetailActivity {
        val app = RuntimeEnvironment.getApplication()
        // Robolectric records started activities instead of launching them, so the intent that
        // Router.open started is taken back from the application shadow and built into an activity
        // here.
        assertTrue(Router.open("/news_detail/NewsInfoStyle1", app, mapOf("hmas_page_custom_parameter" to parameter.toString())))
        return Robolectric.buildActivity(NewsDetailActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    /**
     * This is null until the page has loaded something, which is why fetched compares the data
     * against null.
     */
    private fun NewsDetailActivity.shown() = shadowOf(binding.webView.iWebView).lastLoadDataWithBaseURL

    @Test
    fun anArticlePassedAsHtmlOrFetchedByIdShowsInItsTemplateFolder() {
        val passed = open(JSONObject().put("hmas_html", "<p>传入的正文</p>").put("hmas_attachments", "[]"))
        idle()
        assertEquals("<p>传入的正文</p>", passed.shown().data)
        assertEquals("file:///android_asset/zhengwen/", passed.shown().baseUrl)
        val bare = open(JSONObject().put("hmas_html", "<p>无附件的正文</p>"))
        idle()
        assertEquals("<p>无附件的正文</p>", bare.shown().data)

        assertTrue(fetched("1").data.contains("这是一篇从新闻接口取得的正文"))
        assertTrue(fetched("2").data.contains("这是第二篇的正文"))
        // An id the backend does not know takes the error path: an empty page.
        assertEquals("", fetched("9").data)
    }

    private fun fetched(id: String): org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL {
        val page = open(JSONObject().put("id", id))
        val end = System.currentTimeMillis() + 10_000
        // The fetch answers on another thread and its result reaches the page through the main
        // looper, so the looper is idled again every 20 ms for up to ten seconds.
        while (page.shown()?.data == null && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
        }
        return page.shown()
    }
}
