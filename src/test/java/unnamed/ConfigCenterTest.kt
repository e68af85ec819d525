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
import java.io.File
import java.io.IOException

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
        awaitUntil { ConfigCenter.getCacheString("current_config_path").isNotEmpty() }
        assertEquals("2", ConfigCenter.getCacheString("version_config"))
        val configs = File(ConfigCenter.getCacheString("current_config_path"), "configs")
        assertTrue(configs.readText().contains("f_news_home"))
    }

    @Test
    fun theLaunchAdIsFetchedAndItsImageCachedUntilItEnds() {
        ConfigCenter.requestLaunchAd()
        awaitUntil { ConfigCenter.getCacheString("SPLASH_AD_CONTENT").isNotEmpty() && ConfigCenter.getValidLaunches().isNotEmpty() }
        assertEquals(1, ConfigCenter.getValidLaunches()[0].id)
    }

    @Test
    fun aFailedRequestReachesTheErrorCallback() {
        var error: Throwable? = null
        NetworkClient.request("http://localhost:${BackendStandIn.PORT}/api/missing", "GET", emptyMap(), {}, { error = it })
        awaitUntil { error != null }
        assertTrue(error is IOException)
    }
}
