package unnamed

/**
 * A list that tells its listeners of each element put into it or taken out of it.
 */
class ObservableList<T> : ArrayList<T>() {
    private val listeners = ArrayList<ObservableListener>()

    fun addListener(listener: ObservableListener) {
        listeners.add(listener)
    }

    override fun add(element: T): Boolean {
        super.add(element)
        listeners.forEach { it.onInserted(this, size - 1, 1) }
        return true
    }

    override fun add(index: Int, element: T) {
        super.add(index, element)
        listeners.forEach { it.onInserted(this, index, 1) }
    }

    override fun addAll(elements: Collection<T>): Boolean {
        elements.forEach { add(it) }
        return elements.isNotEmpty()
    }

    override fun removeAt(index: Int): T {
        val element = super.removeAt(index)
        listeners.forEach { it.onRemoved(this, index, 1) }
        return element
    }

    override fun remove(element: T): Boolean {
        val index = indexOf(element)
        if (index < 0) return false
        removeAt(index)
        return true
    }

    override fun set(index: Int, element: T): T {
        val old = super.set(index, element)
        listeners.forEach { it.onChanged(this, index, 1) }
        return old
    }

    interface ObservableListener {
        fun onChanged(list: ArrayList<*>, position: Int, count: Int)
        fun onInserted(list: ArrayList<*>, position: Int, count: Int)
        fun onRemoved(list: ArrayList<*>, position: Int, count: Int)
    }
}
