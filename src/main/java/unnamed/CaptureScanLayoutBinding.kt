/*
 * View holder for the QR scan screen that finds the scanner view and three buttons once, at
 * construction. Each property has a non-null type, so a missing id throws then.
 */
package unnamed

import android.view.View
import cn.bingoogolapple.qrcode.zxing.ZXingView
import androidx.databinding.DataBindingComponent
import com.zenbefen.android.comp_scan.R

/** The binding of capture_scan_layout, the QR scan screen. */
class CaptureScanLayoutBinding(component: DataBindingComponent?, root: View) : StaticBinding(component, root) {
    val zxingview: ZXingView = root.findViewById<ZXingView>(R.id.zxingview)
    val backButton: View = root.findViewById<View>(R.id.back_button)
    val galleryButton: View = root.findViewById<View>(R.id.gallery_button)
    val recordsButton: View = root.findViewById<View>(R.id.records_button)
}
