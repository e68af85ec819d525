/*
 * Gives transformers the body of an OkHttp response as a byte stream, and its media type, without
 * OkHttp types.
 */
package unnamed

import android.webkit.MimeTypeMap
import okhttp3.MediaType
import okhttp3.ResponseBody
import java.io.InputStream

/** The body of a network answer, for a transformer to read. */
class DownloadResponse(private val body: ResponseBody) {
    val inputStream: InputStream get() = body.byteStream()

    fun byteStream(): InputStream = body.byteStream()

    fun contentType(): ContentType? = body.contentType()?.let(::ContentType)

    /** A response's media type: its subtype ("png") and the file extension it goes with. */
    class ContentType(private val type: MediaType) {
        fun subtype() = type.subtype

        // Looks up "type/subtype" in Android's MIME map and falls back to the bare subtype when
        // the map has no extension for it.
        fun getExtension(): String = MimeTypeMap.getSingleton().getExtensionFromMimeType("${type.type}/${type.subtype}") ?: type.subtype
    }
}
