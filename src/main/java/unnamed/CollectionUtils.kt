package unnamed

/** Lists from arrays. */
object CollectionUtils {
    /** The array's elements as a list of the element type the caller asks for. */
    @Suppress("UNCHECKED_CAST")
    fun <T> listOf(array: Array<out Any?>): List<T> = array.toList() as List<T>
}
