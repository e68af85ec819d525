/*
 * Answers the floating-window permission prompt: confirming opens the system settings on API 23 or
 * later, refusing records the refusal on SingletonAudioPlayer, and waiting does nothing.
 */
package unnamed

import android.app.Activity
import android.os.Build
import com.zenbefen.android.lib_hogeview.view.audio.SingletonAudioPlayer

/**
 * 需要悬浮框权限
 */
class FloatWindowPermissionListener(private val activity: Activity) :
    FloatWindowPermissions.OnConfirmListener {
    override fun confirmSetting() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FloatWindowPermissions.openPermissionSettings(activity)
        }
    }

    override fun confirmRefuse() {
        SingletonAudioPlayer.setFloatPermissionRefused(true)
    }

    override fun confirmWaiting() {

    }

}
