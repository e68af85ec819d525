/*
 * Static helpers for app and device facts, URLs and leaving the app. For example,
 * buildUrl("a.com/", "/v1") gives "a.com/v1", and a null host gives "/v1".
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.os.Build
import android.provider.Settings
import com.blankj.utilcode.util.AppUtils
import com.zenbefen.android.lib_base.base.BaseApplication
import java.io.File

/**
 * The app's version, the device, URLs of the config's APIs, and leaving the app.
 */
object ActivityUtils {
    /**
     * The version code as a decimal string.
     */
    fun getVersionCode(context: Context): String = AppUtils.getAppVersionCode(context.packageName).toString()

    /**
     * May be null when the package's version name cannot be read.
     */
    fun getVersionName(context: Context): String? = AppUtils.getAppVersionName(context.packageName)

    /**
     * The device's ANDROID_ID, or an empty string when the system returns null.
     */
    fun getDeviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    fun getDeviceModel(): String = Build.MODEL

    /**
     * The manufacturer and the model joined by one space.
     */
    fun getPhoneModel(): String = Build.MANUFACTURER + " " + Build.MODEL

    /** The host and the path joined with one slash between them. */
    fun buildUrl(host: String?, path: String?): String =
        (host ?: "").trimEnd('/') + "/" + (path ?: "").trimStart('/')

    /** Deletes the file, or the folder with all it holds. */
    fun deleteFile(file: File): Boolean = file.deleteRecursively()

    /**
     * The address of an image for a view of this size. The image servers' sizing scheme is not
     * known here, so the full image is asked for and the view scales it.
     */
    fun getScaledImageUrl(url: String, width: Int?, height: Int?, crop: Boolean): String = url

    /** The address of the image as a thumbnail of this size. */
    fun thumbnailUrl(url: String, width: Int, height: Int) = getScaledImageUrl(url, width, height, false)

    /** Finishes every activity of the app. */
    fun exitApp(activity: Activity) {
        // Finishes every activity in BaseApplication's list, the given one included; the process
        // itself is not ended here.
        BaseApplication.getInstance().finishAllSecondActivity()
    }
}
