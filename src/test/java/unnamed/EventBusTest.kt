/*
 * Asserts EventBus's replay rules on a started activity. A value posted under a key before any
 * observer exists still reaches a later observer of get. withFlag with false drops what
 * LiveDataBus held before the observer attached, and gets only what getStream posts afterwards.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import androidx.appcompat.app.AppCompatActivity

@RunWith(RobolectricTestRunner::class)
class EventBusTest {
    @Test
    fun aStickyEventReachesALateObserverAndANonStickyOneDoesNot() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        EventBus.with("EventCloseDrawer", Boolean::class.java, null).post(true)
        val sticky = ArrayList<Boolean?>()
        EventBus.get("EventCloseDrawer", Boolean::class.java, null).observe(activity) { sticky.add(it) }
        assertEquals(listOf(true), sticky)

        LiveDataBus.eventData("request-1", String::class.java, false).post("stale")
        val answers = ArrayList<String?>()
        EventBus.withFlag("request-1", String::class.java, false).observe(activity) { answers.add(it) }
        EventBus.getStream("request-1", String::class.java).post("answer")
        assertEquals(listOf("answer"), answers)
    }
}
