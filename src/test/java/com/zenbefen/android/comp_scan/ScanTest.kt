/*
 * Runs the scan screen under Robolectric. Each test builds HogeCaptureActivity, hands it a decoded
 * result through onScanQRCodeSuccess, drains the main looper, and then checks where the result
 * went: to a callback set on ScanCallbackHolder, to a started VIEW intent, or to an alert dialog.
 * ScanCallbackHolder.instance and ScanRecordRepository.instance are shared by every test in the
 * JVM, so tests that expect no caller clear the listener first, and the history test empties the
 * repository before counting rows. One test draws a QR image with ZXing and reads it back through
 * CommonMethods.decodeQrCode.
 */
package com.zenbefen.android.comp_scan

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import com.zenbefen.android.start.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import unnamed.ScanCallbackHolder
import unnamed.ScanRecordRepository

@RunWith(RobolectricTestRunner::class)
class ScanTest {
    @Before
    fun start() {
        Host.start()
        // The permission is granted before any activity is built, so the scan screen starts as it
        // would with the camera already allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA)
    }

    /**
     * Runs every task queued on the main looper, so work the screen posts (saving, opening,
     * showing a dialog) is done before the assertions read its effects.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The scan screen, with a result as the camera view reports one. */
    private fun scan(result: String): HogeCaptureActivity {
        // setup() takes the activity through create, start and resume before the result is
        // delivered.
        val activity = Robolectric.buildActivity(HogeCaptureActivity::class.java).setup().get()
        activity.onScanQRCodeSuccess(result)
        idle()
        return activity
    }

    @Test
    fun aResultIsSavedThenHandedToTheWaitingCaller() {
        var received: String? = null
        // The callback is set before the scan, so the screen has a waiting caller. The caller must
        // get the exact text, and the repository's first record must hold it too.
        ScanCallbackHolder.instance.setResultCallback { received = it }
        val activity = scan("https://example.org/live/7")
        assertEquals("https://example.org/live/7", received)
        // The history can still hold records from earlier tests, so this check on first() relies
        // on the newest record being listed first.
        assertEquals("https://example.org/live/7", ScanRecordRepository.instance.records!!.first().content)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withNoCallerAnOpenableResultIsOpened() {
        // With no listener the screen has no caller and falls back to opening the result itself.
        ScanCallbackHolder.instance.listener = null
        val activity = scan("tel:10086")
        // nextStartedActivity pops the latest intent the application recorded, so each read
        // consumes one start.
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(Uri.parse("tel:10086"), opened.data)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aResultNothingOpensShowsItWithARetry() {
        ScanCallbackHolder.instance.listener = null
        scan("仅文字内容")
        // A result for which no activity is started is shown in an alert dialog whose message is
        // the result text itself.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertEquals("仅文字内容", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun aPictureOfAQrCodeIsRead() {
        // Each set module of the 200 by 200 matrix becomes a black pixel and every other pixel
        // white, which gives the decoder an undistorted image.
        val matrix = com.google.zxing.qrcode.QRCodeWriter().encode("hmas://news/1", com.google.zxing.BarcodeFormat.QR_CODE, 200, 200)
        val bitmap = android.graphics.Bitmap.createBitmap(200, 200, android.graphics.Bitmap.Config.ARGB_8888)
        for (x in 0 until 200) for (y in 0 until 200) bitmap.setPixel(x, y, if (matrix[x, y]) android.graphics.Color.BLACK else android.graphics.Color.WHITE)
        var read: String? = null
        // The assertion follows with no idle, so the callback must run before decodeQrCode
        // returns.
        unnamed.CommonMethods.decodeQrCode(bitmap) { read = it }
        assertEquals("hmas://news/1", read)
    }

    @Test
    fun theHistoryListsDeletesAndClears() {
        ScanCallbackHolder.instance.listener = null
        // The database lives as long as the JVM; start from an empty history.
        ScanRecordRepository.instance.clearAll {}
        // Scanning A and then B adds two records; the delete at position 0 below leaves only A, so
        // B, the later one, is listed first.
        scan("A 文本")
        scan("B 文本")
        val history = Robolectric.buildActivity(HogeScanRecordsActivity::class.java).setup().get()
        val list = history.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_view)!!
        // A RecyclerView binds no rows until it is measured and laid out; after this,
        // findViewHolderForAdapterPosition has a bound holder whose delete button can be clicked.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        assertEquals(2, list.adapter!!.itemCount)

        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.record_delete)!!.performClick()
        // The delete goes to the store, so records is reloaded before it is read.
        ScanRecordRepository.instance.refresh()
        assertEquals(listOf("A 文本"), ScanRecordRepository.instance.records!!.map { it.content })

        var redrawn = false
        // The observer is registered only after the delete, so redrawn records just the change
        // caused by clear-all.
        list.adapter!!.registerAdapterDataObserver(object : androidx.recyclerview.widget.RecyclerView.AdapterDataObserver() {
            override fun onChanged() { redrawn = true }
        })
        history.findViewById<TextView>(R.id.clear_all_button)!!.performClick()
        // Clear-all asks for confirmation first; the positive button confirms it, and idle lets
        // the clearing and the list update run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        ScanRecordRepository.instance.refresh()
        assertTrue(ScanRecordRepository.instance.records!!.isEmpty())
        assertTrue("the list is told its rows are gone", redrawn)
    }
}
