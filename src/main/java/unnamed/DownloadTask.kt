/*
 * Tells a request what to produce and whom to tell; callback() never returns null.
 */
package unnamed

/**
 * What to make of a request: a value of [type], by the [transformer] where one is given; the
 * [observer] that gets it; the [defaultValue] of a key not stored; where a download is saved.
 */
class DownloadTask<T>(
    val type: Class<T>,
    val transformer: Transformer<Any, T>? = null,
    val observer: DownloadObserver<T>? = null,
    val defaultValue: T? = null,
    val path: String? = null,
    val name: String? = null,
) {
    fun callback(): DownloadObserver<T> = observer ?: object : DownloadObserver<T> {}

    /** Text read from a file, an asset or a response, as a [type]: itself, or parsed from JSON. */
    @Suppress("UNCHECKED_CAST")
    fun converter(): Transformer<String, T> = Transformer { text ->
        transformer?.apply(text) ?: if (type == String::class.java) text as T else JsonUtils.fromJson(text, type)
    }
}
