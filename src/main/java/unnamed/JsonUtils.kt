package unnamed

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import java.lang.reflect.Type

/**
 * The app's one JSON helper, on Gson.
 */
object JsonUtils {
    private val gson = Gson()

    val instance: JsonUtils get() = this

    fun toJson(value: Any?): String = gson.toJson(value)

    fun <T> fromJson(json: String?, cls: Class<T>): T = gson.fromJson(json, cls)

    fun <T> fromJson(json: String?, type: Type): T = gson.fromJson(json, type)

    fun <T> parse(json: String, cls: Class<T>): T = fromJson(json, cls)

    /** The same value in another shape: a map Gson read into a model class, say. */
    fun <T> convert(value: Any?, cls: Class<T>): T = gson.fromJson(gson.toJsonTree(value), cls)

    /** A field of a map or of an object, or null. */
    fun getField(value: Any?, name: String): Any? = when (value) {
        null -> null
        is Map<*, *> -> value[name]
        else -> runCatching {
            value.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(value)
        }.getOrNull()
    }

    /**
     * The value at a dotted path ("result.target_ids") of a JSON text or an object: a string or
     * number as its text, an object or array as JSON; null where the path leads nowhere.
     */
    fun getStringByPath(json: Any?, path: String): String? {
        var element: JsonElement? = runCatching {
            if (json is String) JsonParser.parseString(json) else gson.toJsonTree(json)
        }.getOrNull()
        for (key in path.split('.')) {
            element = element?.takeIf { it.isJsonObject }?.asJsonObject?.get(key)
        }
        return when {
            element == null || element.isJsonNull -> null
            element.isJsonPrimitive -> element.asString
            else -> element.toString()
        }
    }

    fun getString(json: String, key: String): String? = getStringByPath(json, key)
}

typealias JsonUtil = JsonUtils
typealias GsonUtils = JsonUtils
typealias GsonUtil = JsonUtils
typealias JsonTransformer = JsonUtils
