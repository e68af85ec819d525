/*
 * Mutable closed range of doubles that is empty when start is not at most endInclusive; all empty
 * ranges are equal to each other and hash to -1.
 */
package unnamed

public class DoubleRange {
    public var start: Double = 0.0
    public var endInclusive: Double = 0.0


    override fun equals(other: Any?): Boolean =
        other is DoubleRange && (isEmpty() && other.isEmpty() ||
                start == other.start && endInclusive == other.endInclusive)


    /**
     * Written as a negated <= so a NaN bound also makes the range empty.
     */
    public fun isEmpty(): Boolean = !(start <= endInclusive)


    override fun hashCode(): Int =
        if (isEmpty()) -1 else 31 * start.hashCode() + endInclusive.hashCode()


    override fun toString(): String = "$start..$endInclusive"
}
