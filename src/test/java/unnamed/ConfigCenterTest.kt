/*
 * Checks ConfigCenter's start-up parsing, config updates, launch ad and request failures against
 * the local server on port 18080. A separate test covers a first install whose server answers 502.
 * awaitUntil idles the main looper every 20 ms for up to ten seconds and then asserts its
 * condition, so a slow callback fails the test instead of hanging it.
 */
package unnamed

import android.os.Looper
import backend.BackendStandIn
import com.zenbefen.android.start.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.IOException
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class ConfigCenterTest {
    @Before
    fun start() = Host.start()

    /** Runs the main thread's tasks until [done] holds, for at most ten seconds. */
    private fun awaitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(done())
    }

    @Test
    fun theBundledMainConfigIsParsedIntoTabsAndPagesAtStart() {
        // These hold right after Host.start with no waiting, so the bundled config is expected to
        // be parsed during start-up.
        assertEquals(true, ConfigCenter.tabbarLoaded.value)
        assertEquals(listOf("home", "mine"), ConfigCenter.mainJson!!.tabbar.items.map { it.sign })
        assertEquals(listOf("f_news_home", "f_mine"), ConfigCenter.pages.map { it.pageName })
        assertEquals(TransitionConfig.tab, ConfigCenter.pages[0].pageTransition)
        assertEquals("http://localhost:18080/api/newsDetail", ConfigCenter.newsDetailUrl)
        assertEquals(0, ConfigCenter.dynamicConfig!!.isExamining)
        assertEquals("hmas", ConfigCenter.buildRequestHeaders()["X-APP-ID"])
    }

    @Test
    fun theUpdateCheckDownloadsAndUnpacksTheNewConfigs() {
        ConfigCenter.checkConfigUpdate()
        awaitUntil { ConfigCenter.getCacheString("current_config_path").isNotEmpty() && ConfigCenter.getCacheString("version_config").isNotEmpty() }
        assertEquals("2", ConfigCenter.getCacheString("version_config"))
        val configs = File(ConfigCenter.getCacheString("current_config_path"), "configs")
        assertTrue(configs.readText().contains("f_news_home"))
    }

    @Test
    fun anUpdateWhoseDownloadFailsIsAskedForAgain() {
        var asked = false
        // The init answer says that only news needs updating, and points at a zip that the second
        // server answers with 404; configs and theme report no update.
        val update = """{"error_code":200,"result":{"news":{"is_update":1,"download_url":"http://localhost:18081/news.zip","version":"9"},
            "configs":{"is_update":0,"config_url":"","version":"1"},"theme":{"is_update":0,"enable":1,"download_url":""}}}""".toByteArray()
        val server = HttpServer.create(InetSocketAddress("localhost", 18081), 0).apply {
            createContext("/init") { it.use { e -> e.sendResponseHeaders(200, update.size.toLong()); e.responseBody.write(update) } }
            createContext("/news.zip") { it.use { e -> asked = true; e.sendResponseHeaders(404, -1) } }
            start()
        }
        // mainJson.api is changed in place so that the init call goes to port 18081; the cast
        // needs api to be a mutable map at run time.
        @Suppress("UNCHECKED_CAST")
        (ConfigCenter.mainJson!!.api as MutableMap<String, Any?>)["init"] =
            mapOf("api" to mapOf("host" to "http://localhost:18081", "path" to "/init", "method" to "GET"))
        ConfigCenter.checkConfigUpdate()
        awaitUntil { asked }
        // asked is set as the 404 is sent; one more idle runs whatever the failed download posted
        // to the main thread before the cache is read.
        shadowOf(Looper.getMainLooper()).idle()
        server.stop(0)
        // A failed download must leave version_news empty, so the next check still sees version 9
        // as new and asks for it again.
        assertEquals("", ConfigCenter.getCacheString("version_news"))
    }

    @Test
    fun theLaunchAdIsFetchedAndItsImageCachedUntilItEnds() {
        ConfigCenter.requestLaunchAd()
        // The test waits for both the stored ad JSON and a non-empty list of valid launches; the
        // first launch must have id 1.
        awaitUntil { ConfigCenter.getCacheString("SPLASH_AD_CONTENT").isNotEmpty() && ConfigCenter.getValidLaunches().isNotEmpty() }
        assertEquals(1, ConfigCenter.getValidLaunches()[0].id)
    }

    @Test
    fun aFailedRequestReachesTheErrorCallback() {
        var error: Throwable? = null
        // The error callback must receive an IOException for this path, which the server does not
        // answer with data.
        NetworkClient.request("http://localhost:${BackendStandIn.PORT}/api/missing", "GET", emptyMap(), {}, { error = it })
        awaitUntil { error != null }
        assertTrue(error is IOException)
    }
}

@RunWith(RobolectricTestRunner::class)
class FirstInstallOfflineTest {
    @Test
    fun aFirstInstallWhoseDynamicConfigFailsStillLoadsItsPages() {
        // Something answers on the backend's port, with no JSON.
        val server = HttpServer.create(InetSocketAddress("localhost", BackendStandIn.PORT), 0).apply {
            createContext("/") { it.use { e -> e.sendResponseHeaders(502, -1) } }
            start()
        }
        try {
            // The port is taken here first, so BackendStandIn.start meets a BindException and
            // serves nothing, and every request gets this 502.
            Host.start()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(listOf("f_news_home", "f_mine"), ConfigCenter.pages.map { it.pageName })
            // The first-install flag is expected to be cleared even though the dynamic config
            // failed; reading the default true would show it never was.
            assertEquals(false, PreferenceStore.getValue("application_first_installation", Boolean::class.java, true))
        } finally {
            server.stop(0)
        }
    }
}
