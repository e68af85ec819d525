/*
 * One way to read text from a bitmap; DecoderRegistry tries each one in turn.
 */
package unnamed

import android.graphics.Bitmap

/** Reads the text a picture holds (a QR code); "" when it holds none. */
interface Decoder {
    fun decode(bitmap: Bitmap): String
}
