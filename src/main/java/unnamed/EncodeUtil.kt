/*
 * Equal texts always map to the same lowercase hex MD5 name.
 */
package unnamed

import com.blankj.utilcode.util.EncryptUtils

/** A text turned into a short name that files can carry: its MD5 in hex. */
object EncodeUtil {
    fun encode(text: String): String = EncryptUtils.encryptMD5ToString(text).lowercase()
}
