/*
 * Stand-in for BGAQRCode's QRCodeView (cn.bingoogolapple.qrcode, not served): the camera preview
 * that scans QR codes. The camera is the device's part and gives no frames here; a picture file
 * is decoded for real (by the subclass), and the result goes to the Delegate on the main thread.
 */
package cn.bingoogolapple.qrcode.core

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout
import java.util.concurrent.Executors

abstract class QRCodeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {
    interface Delegate {
        fun onScanQRCodeSuccess(result: String?)
        fun onCameraAmbientBrightnessChanged(isDark: Boolean)
        fun onScanQRCodeOpenCameraError()
    }

    /** The frame over the preview, with its hint text. */
    class ScanBoxView {
        var tipText: String = ""
    }

    private var delegate: Delegate? = null
    private val main = Handler(Looper.getMainLooper())
    val scanBoxView = ScanBoxView()

    /** Whether the view is scanning the preview now. */
    var isSpotting = false
        private set

    fun setDelegate(delegate: Delegate?) {
        this.delegate = delegate
    }

    /**
     * Only raises the flag here: no camera opens and no frames are scanned, so onScanQRCodeSuccess
     * comes only from decodeQRCode, whereas BGAQRCode's view starts the camera preview and draws
     * the scan box.
     */
    fun startSpotAndShowRect() {
        isSpotting = true
    }

    fun stopSpot() {
        isSpotting = false
    }

    fun stopCamera() {
        isSpotting = false
    }

    fun onDestroy() {
        stopCamera()
        delegate = null
    }

    /** Decodes the QR code in the picture file; the delegate gets its text, or null. */
    fun decodeQRCode(picturePath: String?) {
        worker.execute {
            val result = picturePath?.let { runCatching { decodeFile(it) }.getOrNull() }
            main.post { delegate?.onScanQRCodeSuccess(result) }
        }
    }

    protected abstract fun decodeFile(path: String): String?

    companion object {
        private val worker = Executors.newSingleThreadExecutor()
    }
}
