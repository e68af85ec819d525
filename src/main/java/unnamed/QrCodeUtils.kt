/*
 * Copies a bitmap's pixels into zxing's luminance source and decodes them, turning any failure
 * into an empty string.
 */
package unnamed

import android.graphics.Bitmap
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer

/** QR codes in bitmaps, read with zxing. */
object QrCodeUtils {
    /** The text of the QR code in the bitmap, or "" where there is none. */
    fun syncDecodeQRCode(bitmap: Bitmap): String {
        // One ARGB int per pixel, row after row, with the bitmap's width as the stride.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        return runCatching {
            // MultiFormatReader accepts other barcode formats too, and TRY_HARDER trades speed for
            // accuracy; a miss throws, and runCatching turns that into the empty result.
            MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source)), mapOf(DecodeHintType.TRY_HARDER to true)).text
        }.getOrDefault("")
    }
}
