/*
 * Keeps the push client id in PreferenceStore under one key; load turns an empty stored string
 * into null.
 */
package unnamed

/** The client id the push service knows this device by. */
object ClientIdStore {
    private const val KEY = "push_client_id"

    fun save(clientId: String) = PreferenceStore.put(KEY, clientId)

    fun load(): String? = PreferenceStore.getString(KEY).ifEmpty { null }
}
