package unnamed

import android.content.Context
import android.content.SharedPreferences
import com.zenbefen.android.lib_base.base.BaseApplication

/**
 * The app's key-value store. Keys that start with "flutter." live in the Flutter side's
 * shared-preferences file, the others in the app's own.
 */
object PreferenceStore {
    private const val FLUTTER_PREFIX = "flutter."

    /** Posts the key of each item [save] writes. */
    private val refreshEvent = StickyEvent<String>()

    private fun prefs(key: String): SharedPreferences = BaseApplication.getInstance().getSharedPreferences(
        if (key.startsWith(FLUTTER_PREFIX)) "FlutterSharedPreferences" else "app_preferences",
        Context.MODE_PRIVATE
    )

    fun getString(key: String): String = prefs(key).getString(key, null) ?: ""

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = prefs(key).getBoolean(key, defaultValue)

    fun putString(key: String, value: String?) = prefs(key).edit().putString(key, value).apply()

    /** The stored value of the key when it is of [type], else [defaultValue]. */
    fun <T> getValue(key: String, type: Class<T>, defaultValue: T): T {
        val value = prefs(key).all[key]
        @Suppress("UNCHECKED_CAST")
        val boxed = (type as Class<Any>).kotlin.javaObjectType
        @Suppress("UNCHECKED_CAST")
        return if (boxed.isInstance(value)) value as T else defaultValue
    }

    /** Stores a value of the type it has (Int, Long, Boolean, String, Float); null removes the key. */
    fun put(key: String, value: Any?) {
        val editor = prefs(key).edit()
        when (value) {
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            null -> editor.remove(key)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    fun save(item: PreferenceItem) {
        put(item.key, item.intValue ?: item.longValue ?: item.booleanValue ?: item.stringValue ?: item.floatValue)
        refreshEvent.post(item.key)
    }

    fun getRefreshEvent(): StickyEvent<String> = refreshEvent
}

/** One value to store under [key]: the first of its values that is not null. */
class PreferenceItem(
    val key: String,
    val intValue: Int?,
    val longValue: Long?,
    val booleanValue: Boolean?,
    val stringValue: String?,
    val floatValue: Float?,
    val doubleValue: Double?,
)

typealias PrefsStore = PreferenceStore
typealias SpUtil = PreferenceStore
typealias PreferenceUtil = PreferenceStore
typealias DataStoreUtil = PreferenceStore
typealias AppStore = PreferenceStore
