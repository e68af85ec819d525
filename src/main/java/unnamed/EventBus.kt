/*
 * Hands out shared StickyEvent instances keyed by name. Every accessor funnels into get(), so the
 * type argument is ignored, and the first caller's initial value is the one kept.
 */
package unnamed

/**
 * The app's one event bus: one [StickyEvent] for each name, whatever the call that asks for it,
 * so an event posted under a name reaches every observer of that name.
 */
object EventBus {
    /**
     * The map is touched only inside the synchronized get(), so concurrent first requests for one
     * name still create a single event.
     */
    private val events = HashMap<String, StickyEvent<*>>()

    /** The event of this name, made with [initial] as its value when it is first asked for. */
    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <T> get(name: String, type: Class<T>?, initial: T?): StickyEvent<T> =
        events.getOrPut(name) { StickyEvent(initial) } as StickyEvent<T>

    fun <T> with(name: String, type: Class<T>?, initial: T?) = get(name, type, initial)

    fun <T> sticky(name: String, type: Class<T>?, initial: T?) = get(name, type, initial)

    fun <T> getStream(name: String, type: Class<T>) = get(name, type, null)

    /** The event of this name; where [sticky] is false, observers get only values posted later. */
    fun <T> withFlag(name: String, type: Class<T>, sticky: Boolean) =
        get(name, type, null).also { it.sticky = sticky }

    /**
     * Like withFlag(), this sets the sticky flag on the shared event, so every holder of that name
     * sees the change.
     */
    fun <T> eventData(name: String, type: Class<T>, sticky: Boolean) = withFlag(name, type, sticky)

    /** A visibility event: View.VISIBLE, GONE or INVISIBLE. */
    fun event(name: String): StickyEvent<Int> = get(name, Int::class.java, null)

    fun liveData(name: String): StickyEvent<Int> = event(name)
}

typealias LiveDataBus = EventBus
