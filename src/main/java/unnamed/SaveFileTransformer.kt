/*
 * Streams a download's body into dir/name, creating missing directories and overwriting any
 * existing file.
 */
package unnamed

import java.io.File

/** Saves a network answer as the file [name] in [dir]. */
class SaveFileTransformer(private val dir: String, private val name: String) : Transformer<Any, File> {
    override fun apply(t: Any): File {
        val file = File(dir, name)
        // The input must be a DownloadResponse, or the cast throws.
        file.parentFile?.mkdirs()
        (t as DownloadResponse).inputStream.use { input -> file.outputStream().use { input.copyTo(it) } }
        return file
    }
}

typealias FileSaveTarget = SaveFileTransformer
