/*
 * Extension helpers on mutable collections: popping a list's last element, which gives null on an
 * empty list, and bulk add or retain from an iterable or array.
 */
package unnamed

public fun <T> MutableList<T>.removeLastOrNull(): T? = if (isEmpty()) null else removeAt(lastIndex)

public fun <T> MutableCollection<in T>.addAllIterable(elements: Iterable<T>): Boolean {
    // A Collection goes through a single addAll; other iterables are added one by one, and the
    // result is true if any add changed the receiver.
    if (elements is Collection<*>) return addAll(elements as Collection<T>)
    var result = false
    for (item in elements)
        if (add(item)) result = true
    return result
}

public fun <T> MutableCollection<in T>.retainAllIterable(elements: Iterable<T>): Boolean {
    val elementSet = elements.convertToSetForSetOperationWith(this)
    return retainAll(elementSet)
}

public fun <T> MutableCollection<in T>.addAllArray(elements: Array<out T>): Boolean = addAll(elements.asList())
