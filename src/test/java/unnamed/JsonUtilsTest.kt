/*
 * Asserts that getStringByPath walks a dot-separated path through a JSON string or a Map, giving
 * arrays as JSON text and numbers as strings, and giving null for a missing key or for input that
 * does not parse.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class JsonUtilsTest {
    @Test
    fun findsTheValueAtADottedPath() {
        val json = """{"result":{"target_ids":["7","9"],"count":2,"name":"a"}}"""
        assertEquals("""["7","9"]""", JsonUtils.getStringByPath(json, "result.target_ids"))
        assertEquals("2", JsonUtils.getStringByPath(json, "result.count"))
        assertEquals("a", JsonUtils.getStringByPath(mapOf("result" to mapOf("name" to "a")), "result.name"))
        assertNull(JsonUtils.getStringByPath(json, "result.missing.deeper"))
        assertNull(JsonUtils.getStringByPath("not json {", "result"))
    }
}
