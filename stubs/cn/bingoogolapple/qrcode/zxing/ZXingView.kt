/*
 * Stand-in for BGAQRCode's ZXingView (cn.bingoogolapple.qrcode, not served): the scanning view
 * that reads QR codes with zxing.
 */
package cn.bingoogolapple.qrcode.zxing

import android.content.Context
import android.graphics.BitmapFactory
import android.util.AttributeSet
import cn.bingoogolapple.qrcode.core.QRCodeView
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer

class ZXingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : QRCodeView(context, attrs) {
    override fun decodeFile(path: String): String? {
        val bitmap = BitmapFactory.decodeFile(path) ?: return null
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        return MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source))).text
    }
}
