/*
 * Decodes a QR code from a bitmap by passing it to QrCodeUtils.syncDecodeQRCode.
 */
package unnamed

import android.graphics.Bitmap

object QrCodeDecoder : Decoder {
    val instance: QrCodeDecoder get() = this

    override fun decode(bitmap: Bitmap): String {
        return QrCodeUtils.syncDecodeQRCode(bitmap)
    }
}
