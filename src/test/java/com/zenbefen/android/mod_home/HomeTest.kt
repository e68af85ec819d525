/*
 * Runs the home screen under Robolectric and checks its configured bottom tabs and their pages,
 * tab switching by taps and events, and exit on a double back press. It also checks a bump-styled
 * bar kept in its own window and the home ad popup, the ad float and the permission guide. HomeRun
 * starts the host before each test and builds HomeActivity, idling the main looper so that work
 * posted during setup has run. Its awaitUntil waits for background work in real time. Each
 * scenario is a class of its own, so that it starts from fresh routing state.
 */
package com.zenbefen.android.mod_home

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.youth.banner.Banner
import com.zenbefen.android.comp_scan.HogeScanRecordsActivity
import com.zenbefen.android.lib_architecture.model.PageInfo
import com.zenbefen.android.lib_architecture.splash.SplashActivity
import com.zenbefen.android.mod_home.activity.HomeActivity
import com.zenbefen.android.start.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import unnamed.ActivityUtils
import unnamed.AdvertisementDialog
import unnamed.ConfigCenter
import unnamed.EventBus
import unnamed.FlutterChannel
import unnamed.FlutterPageFragment
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import unnamed.DownloadManager
import unnamed.DownloadRequest
import unnamed.HomeFragment
import unnamed.PermissionGuideDialog
import unnamed.PermissionType
import java.time.Duration

/** Starts the home screen; ARouter keeps its state for the whole process, so each test class runs in one of its own. */
open class HomeRun {
    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * It gives up after ten seconds of wall-clock time without failing, and the assertions that
     * follow report the timeout.
     */
    protected fun awaitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
        }
    }

    /**
     * This pops the next started activity from the shadow, so each call sees a later start or
     * null.
     */
    protected fun nextStarted() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.className

    @Before
    fun start() {
        Host.start()
        idle()
    }

    /**
     * Idling after setup lets anything the activity posted while starting run before the test
     * looks at it.
     */
    protected fun home() = Robolectric.buildActivity(HomeActivity::class.java).setup().get().also { idle() }

}

@RunWith(RobolectricTestRunner::class)
class HomeTest : HomeRun() {
    /**
     * first throws if the home screen hosts no HomeFragment.
     */
    private fun HomeActivity.homeFragment() = supportFragmentManager.fragments.first { it is HomeFragment } as HomeFragment

    /** What a Flutter page's getCurrentOnTabBar gets. */
    private fun onTabBar(): Any? {
        var answer: Any? = null
        // answer is read right after receive with no idling, so this relies on getCurrentOnTabBar
        // answering at once.
        FlutterChannel.receive(MethodCall("getCurrentOnTabBar", null), object : MethodChannel.Result {
            override fun success(result: Any?) { answer = result }
            override fun error(code: String, message: String?, details: Any?) {}
            override fun notImplemented() {}
        })
        return answer
    }

    private fun HomeFragment.shownPages() =
        childFragmentManager.fragments.filter { !it.isHidden }.map { (it.view as? TextView)?.text.toString() }

    @Test
    fun eachConfiguredItemIsATabThatShowsItsPageOrOpensItsLinkAndBackTwiceExits() {
        // An extra page with no name and an outlink becomes a third tab that opens its link
        // instead of showing a page.
        ConfigCenter.pages.add(PageInfo("", "", outlink = "/scan/records"))
        val activity = home()
        val fragment = activity.homeFragment()
        val bar = fragment.binding.bottomTab
        assertEquals(3, bar.itemList.size)
        assertEquals(listOf("f_news_home"), fragment.shownPages())

        // Clicking tab 1 swaps the shown page and moves currentSelect to 1.
        bar.itemList[1].performClick()
        idle()
        assertEquals(listOf("f_mine"), fragment.shownPages())
        assertEquals(1, bar.currentSelect)

        bar.itemList[2].performClick()
        idle()
        assertEquals(HogeScanRecordsActivity::class.java.name, nextStarted())
        // After the link opens and 800 ms of posted work has passed, the selection stays on the
        // previous tab.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800))
        assertEquals(1, bar.currentSelect)
        assertEquals(listOf("f_mine"), fragment.shownPages())

        // Sticky events select a tab by index or by sign; the sign form's params end up under
        // hmas_page_custom_parameter in the page's arguments.
        EventBus.sticky("EventNavigationHomeTabByIndex", Int::class.java, null).post(0)
        idle()
        assertEquals(listOf("f_news_home"), fragment.shownPages())
        EventBus.sticky("EventNavigationHomeTabBySign", Map::class.java, null).post(mapOf("sign" to "mine", "params" to mapOf("id" to 1)))
        // Idling for 100 ms runs delayed work as well as immediate work before the page is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(listOf("f_mine"), fragment.shownPages())
        val mine = fragment.childFragmentManager.fragments.first { !it.isHidden } as FlutterPageFragment
        assertEquals(mapOf("id" to 1), mine.getPageArgs()["hmas_page_custom_parameter"])
        assertEquals(true, onTabBar())
        // Hiding the bar through tabbar_visible also changes what getCurrentOnTabBar answers, from
        // true to false.
        EventBus.event("tabbar_visible").post(View.GONE)
        idle()
        assertEquals(View.GONE, bar.visibility)
        assertEquals(false, onTabBar())

        // The first back press only shows the exit hint, and a second one right after it finishes
        // the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals(activity.getString(com.zenbefen.android.lib_base.R.string.hmas_press_the_back_key_again_to_exit_the_program), ShadowToast.getTextOfLatestToast())
        assertTrue(!activity.isFinishing)
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(activity.isFinishing)
    }
}

@RunWith(RobolectricTestRunner::class)
class HomeBumpBarTest : HomeRun() {
    @Test
    fun aBumpStyledBarInItsOwnWindowLeavesWithTheHomeScreen() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        idle()
        val fragment = home.get().supportFragmentManager.fragments.first { it is HomeFragment } as HomeFragment
        // The selectBump style adds a view that holds bumpImageView straight to the activity's
        // window manager, where the test finds exactly one such view.
        fragment.viewModel.style.value = "selectBump"
        val windows = Shadow.extract<ShadowWindowManagerImpl>(home.get().windowManager)
        val bar = windows.views.single { it.findViewById<View>(R.id.bumpImageView) != null }
        home.pause().stop().destroy()
        // Destroying the activity has to remove that window view along with the home screen.
        assertTrue(bar !in windows.views)
    }
}

@RunWith(RobolectricTestRunner::class)
class HomeWithoutAdTest : HomeRun() {
    @Test
    fun theHomeOpensWithoutAHomeAd() {
        // Each launch resets the home ad with null before it asks for one.
        Robolectric.buildActivity(SplashActivity::class.java).create()
        assertEquals(null, ConfigCenter.homeAdData.value)
        val home = home()
        val fragment = home.supportFragmentManager.fragments.first { it is HomeFragment } as HomeFragment
        // Without a home ad the bar has only the two configured tabs.
        assertEquals(2, fragment.binding.bottomTab.itemList.size)
    }
}

@RunWith(RobolectricTestRunner::class)
class HomeAdsTest : HomeRun() {
    @Test
    fun theHomeAdsShowAsAPopupAndAFloatThatOpensItsLinkAndTheNotificationGuideShowsOncePerVersion() {
        val app = RuntimeEnvironment.getApplication()
        DownloadManager.save(DownloadRequest("version_code", value = ActivityUtils.getVersionCode(app)))
        // The ad request finishes in the background, so the test waits for homeAdData before it
        // builds the home screen.
        ConfigCenter.requestHomeAd()
        awaitUntil { ConfigCenter.homeAdData.value != null }
        val activity = home()
        val windows = Shadow.extract<ShadowWindowManagerImpl>(activity.windowManager)
        // The popup ad is a window view that holds a banner, and it appears asynchronously, hence
        // the wait.
        awaitUntil { windows.views.any { it.findViewById<Banner<*, *>>(com.zenbefen.android.lib_architecture.R.id.banner) != null } }
        val banner = windows.views.first { it.findViewById<Banner<*, *>>(com.zenbefen.android.lib_architecture.R.id.banner) != null }.findViewById<Banner<*, *>>(com.zenbefen.android.lib_architecture.R.id.banner)
        // The banner's pages get children only once they are measured and laid out, so the banner
        // and then its inner RecyclerView are sized by hand.
        banner.measure(400, 400)
        banner.layout(0, 0, 400, 400)
        idle()
        val item = banner.viewPager2.getChildAt(0) as androidx.recyclerview.widget.RecyclerView
        item.measure(400, 400)
        item.layout(0, 0, 400, 400)
        // Clicking the first ad page opens its link, which routes to the scan records activity.
        item.getChildAt(0).performClick()
        idle()
        assertEquals(HogeScanRecordsActivity::class.java.name, nextStarted())

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(activity.supportFragmentManager.findFragmentByTag("PermissionGuide") is PermissionGuideDialog)
        // Once the guide has shown, isVersionChanged for notification is false, so the guide will
        // not show again for this version.
        assertTrue(!ConfigCenter.isVersionChanged(PermissionType.notification))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // The Advertisement dialog comes after further delay, so two more idle seconds and then a
        // wait are used.
        awaitUntil { activity.supportFragmentManager.findFragmentByTag("Advertisement") != null }
        assertTrue(activity.supportFragmentManager.findFragmentByTag("Advertisement") is AdvertisementDialog)
    }
}
