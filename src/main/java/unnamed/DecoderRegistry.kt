/*
 * Holds decoders in registration order and returns the first non-empty text they read.
 */
package unnamed

import android.graphics.Bitmap

/** The decoders that read pictures; the first that reads one gives its text. */
class DecoderRegistry private constructor() {
    private val decoders = ArrayList<Decoder>()

    fun register(decoder: Decoder) {
        // Duplicates, judged by equals, are ignored.
        if (decoder !in decoders) decoders.add(decoder)
    }

    /**
     * The lazy sequence stops at the first non-empty result, so later decoders are not called;
     * with none, the result is "".
     */
    fun decode(bitmap: Bitmap): String = decoders.asSequence().map { it.decode(bitmap) }.firstOrNull { it.isNotEmpty() } ?: ""

    companion object {
        val instance = DecoderRegistry()
    }
}
