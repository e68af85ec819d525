package unnamed

import android.Manifest
import android.content.Context
import android.os.Build
import com.blankj.utilcode.util.PermissionUtils

/**
 * The permissions each of the app's features asks for, and whether they are held.
 */
object PrivacyConfig {
    val instance: PrivacyConfig get() = this

    /** True until the user has agreed to the privacy policy of this version. */
    fun isPrivacyMode() = ConfigCenter.isConfigVersionChanged()

    fun hasPermissions(context: Context?, permissions: Array<String>): Boolean =
        context != null && PermissionUtils.isGranted(*permissions)

    fun storagePermissions(): Array<String> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
        else arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    fun mediaPermissions(): Array<String> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arrayOf(Manifest.permission.READ_MEDIA_VIDEO)
        else arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)

    fun recordPermissions(): Array<String> = arrayOf(Manifest.permission.RECORD_AUDIO) + storagePermissions()

    fun locationPermissions(): Array<String> =
        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    fun cameraPermissions(): Array<String> = arrayOf(Manifest.permission.CAMERA)

    /** Filming with sound: the camera and the microphone. */
    fun videoPermissions(): Array<String> = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)

    fun audioPermissions(): Array<String> = arrayOf(Manifest.permission.RECORD_AUDIO)

    fun scanPermissions(): Array<String> = cameraPermissions()

    /** What the app needs at all: the camera and the storage. */
    fun requiredPermissions(): Array<String> = arrayOf(Manifest.permission.CAMERA) + storagePermissions()
}
