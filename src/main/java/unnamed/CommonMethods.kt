package unnamed

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.UtilsTransActivity
import com.zenbefen.android.lib_architecture.model.TaskTriggerModel
import com.zenbefen.android.lib_architecture.model.VersionUpdateBean
import com.zenbefen.android.lib_base.R
import com.luck.picture.lib.entity.LocalMedia
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import kotlin.coroutines.Continuation

class CommonMethods {
    companion object {

        /**
         * A do-nothing callback for places that require a handler but ignore the value.
         */
        object EmptyInvokeAction : Function1<Any, Unit> {
            override fun invoke(value: Any) {}
        }

        class ImagePathsJsonCallback(private val continuation: Continuation<String>) : MediaResultListener<LocalMedia> {
            override fun onResult(result: ArrayList<LocalMedia>?) {
                val resultArray = JSONArray()
                result?.forEach { media ->
                    val mediaJson = JSONObject()
                    try {
                        mediaJson.put("filePath", media?.realPath ?: "")
                        mediaJson.put("name", media?.r() ?: "")
                        // Size is written as a string, so a null media gives "0" rather than a
                        // number.
                        mediaJson.put("size", (media?.E() ?: 0L).toString())
                        mediaJson.put("type", media?.v() ?: "")

                        val imageData = media?.let {
                            // A blank realPath skips thumbnail encoding and stores "". A null
                            // media also yields "".
                            if (!it.realPath.isBlank()) FileUtilsHolder.getThumbnailBase64(it.realPath) else ""
                        } ?: ""
                        mediaJson.put("imageData", imageData)

                        resultArray.put(mediaJson)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }

                // An empty array becomes "" rather than "[]". A null result, or one where every
                // item failed, returns the same value as a cancel.
                val finalResult = if (resultArray.length() != 0) resultArray.toString() else ""
                continuation.resumeWith(Result.success(finalResult))
            }

            override fun onCancel() {
                // Cancel still resumes the continuation so the suspended caller does not stay
                // waiting. It uses "", the same value as an empty selection.
                continuation.resumeWith(Result.success(""))
            }
        }

        /**
         * Produces the same JSON keys and empty-result rules as ImagePathsJsonCallback. Keep the
         * two in step when a key changes.
         */
        class ImageDataJsonCallback(private val continuation: Continuation<String>) : MediaResultListener<LocalMedia> {
            override fun onResult(result: ArrayList<LocalMedia>?) {
                val resultArray = JSONArray()
                result?.forEach { media ->
                    val mediaJson = JSONObject()
                    try {
                        mediaJson.put("filePath", media?.realPath ?: "")
                        mediaJson.put("name", media?.r() ?: "")
                        mediaJson.put("size", (media?.E() ?: 0L).toString())
                        mediaJson.put("type", media?.v() ?: "")

                        val imageData = media?.let {
                            if (!it.realPath.isBlank()) FileUtilsHolder.getThumbnailBase64(it.realPath) else ""
                        } ?: ""
                        mediaJson.put("imageData", imageData)

                        resultArray.put(mediaJson)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }

                val finalResult = if (resultArray.length() != 0) resultArray.toString() else ""
                continuation.resumeWith(Result.success(finalResult))
            }

            override fun onCancel(){
                continuation.resumeWith(Result.success(""))
            }
        }

        class VideoDataJsonCallback(private val continuation: Continuation<String>) : MediaResultListener<LocalMedia> {
            override fun onResult(result: ArrayList<LocalMedia>?) {
                val resultArray = JSONArray()
                result?.forEach { media ->
                    val mediaJson = JSONObject()
                    try {
                        // Video entries carry only the size and the whole file as base64, with no
                        // name, path or thumbnail.
                        mediaJson.put("size", (media?.E() ?: 0L).toString())
                        // A null media or realPath passes "" to fileToBase64.
                        mediaJson.put("videoData", FileUtilsHolder.fileToBase64(media?.realPath ?: ""))

                        resultArray.put(mediaJson)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }

                val finalResult = if (resultArray.length() != 0) resultArray.toString() else ""
                continuation.resumeWith(Result.success(finalResult))
            }

            override fun onCancel() {
                continuation.resumeWith(Result.success(""))
            }
        }

        class SingleImageResultCallback(private val continuation: Continuation<String>) : MediaResultListener<LocalMedia> {
            override fun onResult(result: ArrayList<LocalMedia>?) {
                try {
                    // Only the first selected item is used; any further selections are ignored.
                    val selectedImage = result?.getOrNull(0)
                    val path = selectedImage?.realPath ?: ""
                    if (path.isBlank()) return

                    val imageJson = JSONObject().apply {
                        put("imagePath", path)
                        put("imageData", FileUtilsHolder.getThumbnailBase64(path))
                    }
                    // The result is one JSON object with imagePath and imageData, not an array
                    // like the multi-item callbacks.
                    continuation.resumeWith(Result.success(imageJson.toString()))
                } catch (e: JSONException) {
                    e.printStackTrace()
                    continuation.resumeWith(Result.success(""))
                }
            }

            override fun onCancel() {
                continuation.resumeWith(Result.success(""))
            }
        }

        class VideoResultCallback(private val continuation: Continuation<String>) : MediaResultListener<LocalMedia> {
            override fun onResult(result: ArrayList<LocalMedia>?) {
                val resultArray = JSONArray()
                result?.forEach { media ->
                    val mediaJson = JSONObject()
                    try {
                        mediaJson.put("size", (media?.E() ?: 0L).toString())
                        mediaJson.put("videoData", FileUtilsHolder.fileToBase64(media?.realPath ?: ""))
                        resultArray.put(mediaJson)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        continuation.resumeWith(Result.success(""))
                    }
                    continuation.resumeWith(Result.success(mediaJson.toString()))
                }
            }

            override fun onCancel() {
                continuation.resumeWith(Result.success(""))
            }
        }

        suspend fun currentSaveLanguage(defaultLanguage: String): String {
            // The stored language is read under this fixed key, and defaultLanguage is passed in
            // as the fallback value.
            val lan = DataStoreUtil.getValue("hmas_savedCurrentLanguage", String::class.java, defaultLanguage)
            return lan
        }

        //region task trigger

        object TaskTriggerHandler : Function1<TaskTriggerModel, Unit> {
            override fun invoke(result: TaskTriggerModel) {
                LogUtil.info("CommonMethods", result.toString())
                // Both 0 and 200 count as success here. Any other code is only logged and shows no
                // toast.
                if (result.error_code == 0 || result.error_code == 200) {
                    ToastHelper.show(result.result.template.template_notice, 17)
                }
            }
        }

        object ShareTaskErrorHandler : Function1<Throwable, Unit> {
            override fun invoke(throwable: Throwable) {
                LogUtil.error("CommonMethods", "share taskTrigger failed !!! " + throwable.message)
            }
        }

        /**
         * Swallows the error so a failure with no handler still has a callback to call.
         */
        object ThrowableIgnoreAction : Function1<Throwable, Unit> {
            override fun invoke(it: Throwable) {
            }
        }

        object BooleanIgnoreAction : Function1<Boolean, Unit> {
            override fun invoke(value: Boolean) {
            }
        }

        //endregion

        //region app version update

        class VersionUpdateHandler(
            private val activity: Activity,
            private val callback: (Boolean) -> Unit,
        ) : Function1<VersionUpdateBean, Unit> {
            override fun invoke(newVersion: VersionUpdateBean) {
                var updateFinishLocal = false
                LogUtil.info("CommonMethods", "checkoutVersionUpdate - onNext")
                // is_update is compared as the string "1". A null result or any other code means
                // no update is offered.
                if (newVersion.error_code == 200 && newVersion.result?.is_update == "1") {
                    updateFinishLocal = true
                    activity.allowUserExit(newVersion.result)
                }
                // The callback always runs, with true only when the update was handed to
                // allowUserExit.
                callback(updateFinishLocal)
            }
        }

        class VersionCheckErrorHandler(private val onError: (Throwable) -> Unit) : Function1<Throwable, Unit> {
            override fun invoke(err: Throwable) {
                LogUtil.info("CommonMethods", "checkoutVersionUpdate - onError: ${err.message}")
                // The error is logged first, then passed to the caller's handler unchanged.
                onError(err)
            }
        }

        //endregion

        class CalendarPermissionCallback(private val permissionResult: (Boolean) -> Unit) : PermissionTipDialog.OnActionListener {
            override fun confirm() {
                PermissionUtils.permission(
                    "CALENDAR"
                ).callback { isAllGranted, _, _, _ ->
                    permissionResult(isAllGranted)
                }.request()
            }

            override fun cancel() {
                // Cancel reports false without asking the system for the permission.
                permissionResult(false)
            }
        }

        //region location data
        class LocationJsonAction(private val continuation: Continuation<String>) : Function1<LocationData, Unit> {
            /**
             * The continuation can be resumed only once, so this action must be invoked at most
             * once per suspended call.
             */
            override fun invoke(location: LocationData) {
                val locationJson = JSONObject()
                locationJson.put("longitude", location.longitude)
                locationJson.put("latitude", location.latitude)
                locationJson.put("province", location.province)
                locationJson.put("city", location.city)
                locationJson.put("area", location.area)
                locationJson.put("street", location.street)
                locationJson.put("address", location.address)
                continuation.resumeWith(Result.success(locationJson.toString()))
            }
        }

        object PermissionRationaleDialog : PermissionUtils.c {


            class PermissionDialogPositiveListener(private val shouldRequest: PermissionUtils.c.a) : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    shouldRequest.a(true)
                }
            }

            class PermissionDialogNegativeListener(private val shouldRequest: PermissionUtils.c.a) : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    shouldRequest.a(false)
                }
            }

            /**
             * The dialog text is fixed to the location permission, whatever the denied list holds.
             * Agree passes true to shouldRequest and Cancel passes false.
             */
            override fun a(activity: UtilsTransActivity, denied: MutableList<String>, shouldRequest: PermissionUtils.c.a) {
                val dialog = AlertDialog.Builder(activity)
                dialog.setTitle(ResUtil.getString(R.string.hmas_permission_apply))
                    .setMessage(ResUtil.getString(R.string.hmas_location_permissions_are_required_to_obtain_location_information))
                    .setPositiveButton(ResUtil.getString(R.string.hmas_agree), PermissionDialogPositiveListener(shouldRequest))
                    .setNegativeButton(ResUtil.getString(R.string.hmas_cancel), PermissionDialogNegativeListener(shouldRequest))
                    .show()
            }
        }



        class PermissionResultCallback(private val continuation: Continuation<Boolean>) : PermissionUtils.SingleCallback {
            override fun callback(isAllGranted: Boolean, granted: MutableList<String>, deniedForever: MutableList<String>, denied: MutableList<String>) {
                if (isAllGranted) {
                    continuation.resumeWith(Result.success(true))
                } else if (deniedForever.isNotEmpty()) {
                    // A permission denied forever cannot be asked for again through the system
                    // dialog. The app settings screen is opened instead, and the caller receives
                    // false.
                    PermissionUtils.launchAppDetailsSettings()
                    continuation.resumeWith(Result.success(false))
                }
            }
        }
        //endregion

        /**
         * 权限
         */

        class ChooseImagePermissionCallback(private val mPickImageCount: Int) : PermissionTipDialog.OnActionListener {
            override fun confirm() {
                // Launched in GlobalScope, so the fetch is not cancelled when the screen that
                // showed the dialog goes away.
                GlobalScope.launch { mPickImageCount.callFetchCount() }
            }

            /**
             * Declining does nothing, so no fetch is started.
             */
            override fun cancel() {

            }
        }

        class VideoPermissionCallback : PermissionTipDialog.OnActionListener {

            override fun confirm() {
                GlobalScope.launch { callFetchLocationInfo() }
            }

            override fun cancel() {
            }
        }
    }
}
