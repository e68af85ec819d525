/*
 * Keeps one provider per exact class; a later one of the same class replaces it, and get matches
 * only that class, never a supertype.
 */
package unnamed

/** The app's providers of device services (the calendar), by their class. */
object ProviderRegistry {
    private val providers = HashMap<Class<*>, Any>()

    @Synchronized
    fun register(provider: Any) {
        providers[provider.javaClass] = provider
    }

    @Synchronized
    fun <T> get(type: Class<T>): T? = type.cast(providers[type])
}
