/*
 * Pins small library pieces with plain inputs. These are DoubleRange's emptiness, equality and
 * text, ChannelResult equality, copying from readers, collection helpers that report change,
 * IndexedParametersSubstitution lookup, and a few one-line rules. Each test builds its own values,
 * so nothing is shared between tests.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.StringReader
import java.io.StringWriter

@RunWith(RobolectricTestRunner::class)
class LibraryPiecesTest {
    /**
     * DoubleRange is built empty and then filled through its mutable start and endInclusive.
     */
    private fun range(start: Double, end: Double) = DoubleRange().apply { this.start = start; endInclusive = end }

    @Test
    fun doubleRangeIsEmptyWhenReversedOrNaNAndAllEmptyRangesAreEqual() {
        assertFalse(range(1.0, 1.0).isEmpty())
        assertTrue(range(2.0, 1.0).isEmpty())
        assertTrue(range(Double.NaN, 1.0).isEmpty())
        // Any two empty ranges are equal whatever their bounds, and each hashes to -1, so all of
        // them fall into one hash-map key.
        assertEquals(range(5.0, 1.0), range(Double.NaN, 0.0))
        assertEquals(-1, range(5.0, 1.0).hashCode())
        assertNotEquals(range(0.0, 1.0), range(0.0, 2.0))
        assertEquals("0.0..1.0", range(0.0, 1.0).toString())
    }

    @Test
    fun channelResultsCompareByWhatTheyHold() {
        assertEquals(ChannelResult.success(3), ChannelResult.success(3))
        assertEquals(ChannelResult.failed<Int>(), ChannelResult.failed<Int>())
        val cause = IllegalStateException()
        assertEquals(ChannelResult.closed<Int>(cause), ChannelResult.closed<Int>(cause))
        // A closed result with a null cause still differs from a failed one.
        assertNotEquals(ChannelResult.closed<Int>(null), ChannelResult.failed<Int>())
    }

    @Test
    fun readersCopyAllCharactersAcrossBuffers() {
        val out = StringWriter()
        // With a buffer of 3, the ten characters take four reads (3+3+3+1), and copyTo returns the
        // total, 10.
        assertEquals(10L, StringReader("0123456789").copyTo(out, bufferSize = 3))
        assertEquals("0123456789", out.toString())
        assertEquals("abc", StringReader("abc").readText())
    }

    @Test
    fun collectionHelpersReportWhetherTheCollectionChanged() {
        assertNull(mutableListOf<Int>().removeLastOrNull())
        val list = mutableListOf(1, 2)
        assertEquals(2, list.removeLastOrNull())
        val set = mutableSetOf(1)
        // Each call returns whether the set changed. Adding 1 again gives false. Adding 1 and 4
        // gives true because 4 is new. Retaining 4 and 9 drops 1 and gives true.
        assertFalse(set.addAllIterable(Iterable { listOf(1).iterator() }))
        assertTrue(set.addAllIterable(Iterable { listOf(1, 4).iterator() }))
        assertTrue(set.retainAllIterable(Iterable { listOf(4, 9).iterator() }))
        assertEquals(setOf(4), set)
        assertTrue(set.addAllArray(arrayOf(5)))
    }

    @Test
    fun indexedSubstitutionAnswersOnlyForItsOwnParameters() {
        class Param(val i: Int, val owner: Any) : TypeParameter {
            override fun index() = i
            override fun parameterConstructor() = owner
        }
        fun typeOf(descriptor: Any?) = object : KotlinType {
            override fun typeConstructor() = object : TypeConstructor {
                override fun declarationDescriptor() = descriptor
            }
        }
        val owner = Any()
        val argument = object : TypeArgument {}
        val substitution = IndexedParametersSubstitution(listOf(Param(0, owner)), listOf(argument))
        // A type matches only when its descriptor is a parameter with the same owner and an index
        // inside the argument list. A different owner, index 1 past the single argument, or a
        // descriptor that is not a parameter all give null.
        assertSame(argument, substitution.get(typeOf(Param(0, owner))))
        assertNull(substitution.get(typeOf(Param(0, Any()))))
        assertNull(substitution.get(typeOf(Param(1, owner))))
        assertNull(substitution.get(typeOf("not a parameter")))
        assertFalse(substitution.isEmpty())
    }

    @Test
    fun smallRules() {
        assertTrue(object : FieldHolder { override fun field() = null }.isFieldNull())
        assertFalse(object : FieldHolder { override fun field() = "" }.isFieldNull())
        assertSame(FallbackExecutor, createDefaultDelay())
        val seen = ArrayList<Pair<Member, Member>>()
        val reporter = object : OverrideConflictHandler() {
            override fun handleConflict(first: Member, second: Member) {
                seen.add(first to second)
            }
        }
        val a = object : Member {}
        val b = object : Member {}
        // Both reporting methods hand their members to handleConflict unchanged and in the order
        // given.
        reporter.reportConflictFromSuper(a, b)
        reporter.reportConflictPair(b, a)
        assertEquals(listOf(a to b, b to a), seen)
    }
}
