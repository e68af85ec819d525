package unnamed

import java.io.Reader
import java.io.StringWriter
import java.io.Writer

/**
 * Copies this reader to the given output writer, returning the number of characters copied
 *
 * @param bufferSize the buffer size to use when copying
 */
fun Reader.copyTo(out: Writer, bufferSize: Int = DEFAULT_BUFFER_SIZE): Long {
  var charsCopied: Long = 0
  val buffer = CharArray(bufferSize)
  var chars = read(buffer)
  // read returns -1 at end. A 0-char read writes nothing and the loop continues. Neither stream is
  // closed here.
  while (chars >= 0) {
    out.write(buffer, 0, chars)
    charsCopied += chars
    chars = read(buffer)
  }
  return charsCopied
}

/**
 * Reads this reader content as a string
 */
fun Reader.readText(): String {
  val sb = StringWriter()
  copyTo(sb)
  return sb.toString()
}
