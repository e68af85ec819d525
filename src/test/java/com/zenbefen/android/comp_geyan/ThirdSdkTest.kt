/*
 * Checks that the crash reporter and the statistics SDK read their ids from the main config and
 * start only when consent is given through Analytics.track. Consent must also register the
 * third-party initializer as the only statistic listener.
 */
package com.zenbefen.android.comp_geyan

import com.baidu.mobstat.StatService
import com.tencent.bugly.crashreport.CrashReport
import com.zenbefen.android.start.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.Analytics
import unnamed.ConfigCenter
import unnamed.StatisticRegistry
import unnamed.ThirdSdkInitializer

@RunWith(RobolectricTestRunner::class)
class ThirdSdkTest {
    @Test
    fun theConfiguredSdksStartOnlyAfterConsent() {
        Host.start()
        val app = RuntimeEnvironment.getApplication()
        // Puts non-empty ids into the main config text by exact string replacement. If the
        // config's spacing differs, nothing is replaced and the later assertions fail.
        ConfigCenter.configs["main"] = ConfigCenter.configs["main"]!!
            .replace("{\"buglyAppId\": \"\"}", "{\"buglyAppId\": \"bugly-id\"}")
            .replace("\"HGBaiduMTJ\": {\"appKey\": \"\"}", "\"HGBaiduMTJ\": {\"appKey\": \"mtj-key\"}")

        // Before consent, neither SDK has the configured id and no statistic listener is
        // registered.
        assertNotEquals("bugly-id", CrashReport.getAppID())
        assertEquals("", StatService.getAppKey(app))
        assertTrue(StatisticRegistry.listeners.isEmpty())

        Analytics.track()
        assertEquals("bugly-id", CrashReport.getAppID())
        assertEquals("mtj-key", StatService.getAppKey(app))
        // Exactly one listener, and it must be the ThirdSdkInitializer.
        assertTrue(StatisticRegistry.listeners.single() is ThirdSdkInitializer)
    }
}
