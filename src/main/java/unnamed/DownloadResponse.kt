package unnamed

import okhttp3.MediaType
import okhttp3.ResponseBody
import java.io.InputStream

/** The body of a network answer, for a transformer to read. */
class DownloadResponse(private val body: ResponseBody) {
    val inputStream: InputStream get() = body.byteStream()

    fun byteStream(): InputStream = body.byteStream()

    fun contentType(): MediaType? = body.contentType()
}
