/*
 * Represents one of three outcomes in a single untyped holder: a success stores the value itself,
 * a plain failure stores the shared failedInstance, and closure stores a Closed carrying an
 * optional cause. Failed and Closed are the markers that tell the outcomes apart from a stored
 * value.
 */
package unnamed

public inline class ChannelResult<out T> internal constructor(private val holder: Any?) {

    @PublishedApi
    internal open class Failed {
        override fun toString(): String = "Failed"
    }

    @PublishedApi
    internal class Closed(@JvmField val cause: Throwable?) : Failed() {
        override fun equals(other: Any?): Boolean = other is Closed && cause == other.cause
        /**
         * With a null cause, Kotlin's nullable hashCode extension yields 0, so every closed(null)
         * result hashes the same and compares equal.
         */
        override fun hashCode(): Int = cause.hashCode()
        override fun toString(): String = "Closed($cause)"
    }

    public companion object {

        @Suppress("INAPPLICABLE_JVM_NAME")
        @JvmName("success")
        public fun <T> success(value: T): ChannelResult<T> =
            ChannelResult(value)

        @Suppress("INAPPLICABLE_JVM_NAME")
        @JvmName("failed")
        public fun <T> failed(): ChannelResult<T> =
            ChannelResult(failedInstance)

        @Suppress("INAPPLICABLE_JVM_NAME", "UNCHECKED_CAST")
        @JvmName("closed")
        public fun <T> closed(cause: Throwable?): ChannelResult<T> =
            ChannelResult(Closed(cause))

        @PublishedApi
        internal val failedInstance: Failed =
            Failed()
    }
}
