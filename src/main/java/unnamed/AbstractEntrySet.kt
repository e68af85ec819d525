/*
 * Entry-set base that routes the collection's contains and remove through the abstract
 * matchesEntry and removeEntry hooks that subclasses implement.
 */
package unnamed

internal abstract class AbstractEntrySet<E : Map.Entry<K, V>, K, V>
    : AbstractCollectionBase<E>() {

    final override operator fun contains(element: E) = containsEntry(element)

    fun containsEntry(element: E): Boolean = matchesEntry(element)

    abstract fun matchesEntry(element: Map.Entry<K, V>): Boolean
    /**
     * Accepts entries with any key and value types; remove(E) forwards to it.
     */
    abstract fun removeEntry(element: Map.Entry<*, *>): Boolean

    final override fun remove(element: E) = removeEntry(element)
}
