/*
 * Asserts how Analytics holds back privacy-gated initializers until consent. Work queued before
 * Analytics.track runs in queue order once track is called. An initializer whose class has already
 * been pre-initialized runs only its initializeInternal when it is registered later. The shared
 * steps list records the order, so it is cleared at the start of the test.
 */
package unnamed

import android.content.Context
import com.zenbefen.android.lib_base.base.BaseInitializer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    companion object {
        val steps = ArrayList<String>()
    }

    /** Queues a copy of itself before the consent, as the Hoo and statistics initializers do. */
    class SelfQueuing : BaseInitializer() {
        override fun needUserPrivacy() = true
        override fun preInitialize(context: Context) {
            steps.add("pre")
            Analytics.register(SelfQueuing())
        }
        override fun initializeInternal(context: Context) {
            steps.add("internal")
        }
    }

    /** Does its work in preInitialize, as the push initializer does. */
    class WorkInPre : BaseInitializer() {
        override fun preInitialize(context: Context) {
            steps.add("work")
        }
    }

    @Test
    fun queuedInitializersRunOnceAfterConsentAndLaterOnesAtOnce() {
        steps.clear()
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        // Only "pre" is expected here: the copy that preInitialize queues and the WorkInPre added
        // next are both expected to wait for consent.
        SelfQueuing().create(context)
        Analytics.addInitializer(WorkInPre())
        assertEquals(listOf("pre"), steps)

        // The queued SelfQueuing copy gives "internal" without a second "pre", and WorkInPre then
        // gives "work".
        Analytics.track()
        assertEquals(listOf("pre", "internal", "work"), steps)

        // Its class has had its preInitialize: only initializeInternal (none here) runs.
        Analytics.register(WorkInPre())
        assertEquals(listOf("pre", "internal", "work"), steps)
    }
}
