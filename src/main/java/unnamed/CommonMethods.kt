/*
 * Static helpers, kept in a companion object, that the Android host of a Flutter UI calls for
 * device work: picking media, asking for permissions, sharing, checking for a new version,
 * launching map apps, and reading config, language and user data. Most suspend functions wrap a
 * callback API in suspendCoroutine, and the small callback classes near the top hold that
 * continuation and resume it once with a JSON string or a flag. Shared state lives outside the
 * file: ConfigCenter.instance (the config cache and mainJson), PrefsStore keys with a "flutter."
 * prefix, and the current FlutterBoostHost activity. Some flows need a fixed order: a share model
 * is built on a worker thread before it is submitted, and the recorder is prepared on grant before
 * stopRecording reads its result.
 */
package unnamed

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import androidx.databinding.DataBindingUtil
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Base64
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.PopupWindow
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSONArray as FastJsonArray
import com.alibaba.fastjson.JSONObject as FastJsonObject
import com.blankj.utilcode.util.PermissionUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.blankj.utilcode.util.UtilsTransActivity
import com.bumptech.glide.Glide
import com.luck.picture.lib.entity.LocalMedia
import com.zenbefen.android.lib_architecture.model.Api
import com.zenbefen.android.lib_architecture.model.DeviceInfo
import com.zenbefen.android.lib_architecture.model.ShareModel
import com.zenbefen.android.lib_architecture.model.TaskTriggerModel
import com.zenbefen.android.lib_architecture.model.VersionResult
import com.zenbefen.android.lib_architecture.model.VersionUpdateBean
import com.zenbefen.android.lib_base.R
import com.zenbefen.android.lib_base.base.BaseApplication
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import kotlin.concurrent.thread
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no instance state; every member is in the companion object, so callers use
 * CommonMethods.name without creating an instance.
 */
class CommonMethods {
    companion object {
        /**
         * A named no-op for places that need an (Any) -> Unit but have nothing to do with the
         * value.
         */
        object EmptyInvokeAction : Function1<Any, Unit> {
            override fun invoke(value: Any) {}
        }

        /**
         * Turns a picker result into a JSON array string with one object per item, holding
         * filePath, name, size, type and a base64 thumbnail in imageData. The continuation can be
         * resumed only once, so the picker must call either onResult or onCancel, and only one
         * time.
         */
        class ImagePathsJsonCallback(private val continuation: Continuation<String>) : MediaResultListener<LocalMedia> {
            override fun onResult(result: ArrayList<LocalMedia>?) {
                val resultArray = JSONArray()
                // A null list adds nothing, so it ends as the empty-string answer below.
                result?.forEach { media ->
                    val mediaJson = JSONObject()
                    try {
                        mediaJson.put("filePath", media?.realPath ?: "")
                        mediaJson.put("name", media?.fileName ?: "")
                        // Size is stored as text, so 2048 bytes becomes "2048"; a null media gives
                        // "0".
                        mediaJson.put("size", (media?.size ?: 0L).toString())
                        mediaJson.put("type", media?.mimeType ?: "")

                        val imageData = media?.let {
                            // A thumbnail is made only when realPath has text; otherwise imageData
                            // is "".
                            if (!it.realPath.isBlank()) FileUtils.getThumbnailBase64(it.realPath) else ""
                        } ?: ""
                        mediaJson.put("imageData", imageData)

                        resultArray.put(mediaJson)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }

                // An empty array is answered as "" rather than "[]", so the caller can test for
                // the empty string alone.
                val finalResult = if (resultArray.length() != 0) resultArray.toString() else ""
                continuation.resumeWith(Result.success(finalResult))
            }

            override fun onCancel() {
                continuation.resumeWith(Result.success(""))
            }
        }

        /**
         * Builds the same per-item objects as ImagePathsJsonCallback, step for step, and answers
         * the same way on cancel or an empty result.
         */
        class ImageDataJsonCallback(private val continuation: Continuation<String>) : MediaResultListener<LocalMedia> {
            override fun onResult(result: ArrayList<LocalMedia>?) {
                val resultArray = JSONArray()
                result?.forEach { media ->
                    val mediaJson = JSONObject()
                    try {
                        mediaJson.put("filePath", media?.realPath ?: "")
                        mediaJson.put("name", media?.fileName ?: "")
                        mediaJson.put("size", (media?.size ?: 0L).toString())
                        mediaJson.put("type", media?.mimeType ?: "")

                        val imageData = media?.let {
                            if (!it.realPath.isBlank()) FileUtils.getThumbnailBase64(it.realPath) else ""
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

        /**
         * For each video it stores only the size and the whole file encoded as base64 under
         * videoData; no thumbnail or name is kept.
         */
        class VideoDataJsonCallback(private val continuation: Continuation<String>) : MediaResultListener<LocalMedia> {
            override fun onResult(result: ArrayList<LocalMedia>?) {
                val resultArray = JSONArray()
                result?.forEach { media ->
                    val mediaJson = JSONObject()
                    try {
                        mediaJson.put("size", (media?.size ?: 0L).toString())
                        // A null media or path passes "" to fileToBase64.
                        mediaJson.put("videoData", FileUtils.fileToBase64(media?.realPath ?: ""))

                        resultArray.put(mediaJson)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }

                // With one video the answer is a one-element array string; with none it is "".
                val finalResult = if (resultArray.length() != 0) resultArray.toString() else ""
                continuation.resumeWith(Result.success(finalResult))
            }

            override fun onCancel() {
                continuation.resumeWith(Result.success(""))
            }
        }

        /**
         * Uses only the first picked image and answers with one JSON object holding imagePath and
         * a base64 thumbnail, or with "" when there is no first item or its path is blank.
         */
        class SingleImageResultCallback(private val continuation: Continuation<String>) : MediaResultListener<LocalMedia> {
            override fun onResult(result: ArrayList<LocalMedia>?) {
                try {
                    val selectedImage = result?.getOrNull(0)
                    val path = selectedImage?.realPath ?: ""
                    // resumeWith returns Unit, so this line both answers "" and leaves onResult
                    // before any JSON is built.
                    if (path.isBlank()) return continuation.resumeWith(Result.success(""))

                    val imageJson = JSONObject().apply {
                        put("imagePath", path)
                        put("imageData", FileUtils.getThumbnailBase64(path))
                    }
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

        /**
         * Builds entries like VideoDataJsonCallback but answers with a single object, not an
         * array.
         */
        class VideoResultCallback(private val continuation: Continuation<String>) : MediaResultListener<LocalMedia> {
            override fun onResult(result: ArrayList<LocalMedia>?) {
                val resultArray = JSONArray()
                result?.forEach { media ->
                    val mediaJson = JSONObject()
                    try {
                        mediaJson.put("size", (media?.size ?: 0L).toString())
                        mediaJson.put("videoData", FileUtils.fileToBase64(media?.realPath ?: ""))
                        resultArray.put(mediaJson)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
                // Answered once: the first video's JSON, or "" when there is none.
                continuation.resumeWith(Result.success(resultArray.optJSONObject(0)?.toString() ?: ""))
            }

            override fun onCancel() {
                continuation.resumeWith(Result.success(""))
            }
        }

        /**
         * Reads the language through DataStoreUtil under "hmas_savedCurrentLanguage" and falls
         * back to the given default; getSavedCurrentLanguage reads a different key,
         * "flutter.hmas_savedCurrentLanguage", through PrefsStore.
         */
        suspend fun currentSaveLanguage(defaultLanguage: String): String {
            return DataStoreUtil.getValue("hmas_savedCurrentLanguage", String::class.java, defaultLanguage)
        }

        //region task trigger

        object TaskTriggerHandler : Function1<TaskTriggerModel, Unit> {
            /**
             * Success handler for triggerTask's request: the result is always logged, and a toast
             * with the template notice is shown only when error_code is 0 or 200; any other code
             * is logged only.
             */
            override fun invoke(result: TaskTriggerModel) {
                LogUtil.info("CommonMethods", result.toString())
                if (result.error_code == 0 || result.error_code == 200) {
                    ToastHelper.show(result.result.template.template_notice, Gravity.CENTER)
                }
            }
        }

        /**
         * Error handler for triggerTask's request; the failure is logged and nothing is shown to
         * the user.
         */
        object ShareTaskErrorHandler : Function1<Throwable, Unit> {
            override fun invoke(throwable: Throwable) {
                LogUtil.error("CommonMethods", "share taskTrigger failed !!! " + throwable.message)
            }
        }

        /**
         * Swallows a Throwable where a handler is required but the error is not acted on.
         */
        object ThrowableIgnoreAction : Function1<Throwable, Unit> {
            override fun invoke(it: Throwable) {
            }
        }

        /**
         * Swallows a Boolean where a callback is required but the result is not needed.
         */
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
            /**
             * Reports true only when error_code is 200 and result.is_update is "1", in which case
             * the update dialog is shown first. For example, error_code 200 with is_update "0"
             * gives false and no dialog.
             */
            override fun invoke(newVersion: VersionUpdateBean) {
                var updateFinishLocal = false
                LogUtil.info("CommonMethods", "checkoutVersionUpdate - onNext")
                if (newVersion.error_code == 200 && newVersion.result?.is_update == "1") {
                    updateFinishLocal = true
                    showVersionUpdateDialog(activity, newVersion.result)
                }
                // The callback runs on every answer, so the caller learns the outcome even when
                // there is nothing to update.
                callback(updateFinishLocal)
            }
        }

        class VersionCheckErrorHandler(private val onError: (Throwable) -> Unit) : Function1<Throwable, Unit> {
            /**
             * Logs the error and passes it on unchanged to the caller's onError.
             */
            override fun invoke(err: Throwable) {
                LogUtil.info("CommonMethods", "checkoutVersionUpdate - onError: ${err.message}")
                onError(err)
            }
        }

        //endregion

        class CalendarPermissionCallback(private val permissionResult: (Boolean) -> Unit) : PermissionTipDialog.OnActionListener {
            /**
             * Only on confirm is the calendar group requested; the caller receives
             * PermissionUtils' all-granted flag, so a partial grant counts as false.
             */
            override fun confirm() {
                PermissionUtils.permission(
                    "CALENDAR"
                ).callback { isAllGranted, _, _, _ ->
                    permissionResult(isAllGranted)
                }.request()
            }

            /**
             * Cancelling the tip dialog reports false without asking the system at all.
             */
            override fun cancel() {
                permissionResult(false)
            }
        }

        //region location data
        class LocationJsonAction(private val continuation: Continuation<String>) : Function1<LocationData, Unit> {
            /**
             * Copies seven location fields into a JSON object and resumes with its text; the
             * continuation is resumed only when invoke is called, since there is no error path
             * here.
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

        /**
         * Rationale dialog for location: Agree lets PermissionUtils ask the system again, Cancel
         * passes false to again so the request goes no further.
         */
        object PermissionRationaleDialog : PermissionUtils.OnRationaleListener {


            class PermissionDialogPositiveListener(private val shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest) : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    shouldRequest.again(true)
                }
            }

            class PermissionDialogNegativeListener(private val shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest) : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    shouldRequest.again(false)
                }
            }

            /**
             * The dialog is built on the transient activity that PermissionUtils supplies, not on
             * a page of the app.
             */
            override fun rationale(activity: UtilsTransActivity, shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest) {
                val dialog = AlertDialog.Builder(activity)
                dialog.setTitle(ResUtil.getString(R.string.hmas_permission_apply))
                    .setMessage(ResUtil.getString(R.string.hmas_location_permissions_are_required_to_obtain_location_information))
                    .setPositiveButton(ResUtil.getString(R.string.hmas_agree), PermissionDialogPositiveListener(shouldRequest))
                    .setNegativeButton(ResUtil.getString(R.string.hmas_cancel), PermissionDialogNegativeListener(shouldRequest))
                    .show()
            }
        }



        /**
         * Resumes true when every permission is granted; otherwise false, and when any permission
         * is denied forever the app's settings page is opened first. The resume does not wait for
         * the user to come back from settings.
         */
        class PermissionResultCallback(private val continuation: Continuation<Boolean>) : PermissionUtils.SingleCallback {
            override fun callback(isAllGranted: Boolean, granted: MutableList<String>, deniedForever: MutableList<String>, denied: MutableList<String>) {
                if (isAllGranted) {
                    continuation.resumeWith(Result.success(true))
                } else if (deniedForever.isNotEmpty()) {
                    PermissionUtils.launchAppDetailsSettings()
                    continuation.resumeWith(Result.success(false))
                } else {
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
                GlobalScope.launch { pickImages(mPickImageCount) }
            }

            override fun cancel() {

            }
        }

        class VideoPermissionCallback : PermissionTipDialog.OnActionListener {

            override fun confirm() {
                GlobalScope.launch { pickVideo() }
            }

            override fun cancel() {
            }
        }

        /**
         * Prefers the model from UserInfoDataModelManager; the edit model is used only when that
         * is null, and with both null the answer is "".
         */
        fun getUserInfoJson(): String {
            val userinfo = UserInfoDataModelManager.getInstance().userInfoModel
            val userEdit = UserInfoEditModelManager.getInstance().userInfoModel
            return if (userinfo == null) {
                userEdit?.getJsonString() ?: ""
            } else {
                userinfo.getJsonString()
            }
        }

        /**
         * Resumes with true when every permission is granted, and with false otherwise (when one
         * is denied forever, after opening the app's settings).
         */
        class PermissionResultCallback2(private val continuation: Continuation<Boolean>) : PermissionUtils.SingleCallback {
            /**
             * isNullOrEmpty and isNotEmpty give the same result here, so this branch matches
             * PermissionResultCallback in its outcome.
             */
            override fun callback(allGranted: Boolean, granted: MutableList<String>, deniedForever: MutableList<String>, denied: MutableList<String>) {
                if (allGranted) {
                    continuation.resume(true)
                } else if (!deniedForever.isNullOrEmpty()) {
                    PermissionUtils.launchAppDetailsSettings()
                    continuation.resume(false)
                } else {
                    continuation.resume(false)
                }
            }
        }

        /**
         * Rationale dialog for read and write storage; the buttons work as in
         * PermissionRationaleDialog, but the strings come from StringResolver.
         */
        object PermissionRationaleHandler : PermissionUtils.OnRationaleListener {
            override fun rationale(activity: UtilsTransActivity, shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest) {
                AlertDialog.Builder(activity)
                    .setTitle(StringResolver.getString(R.string.hmas_permission_apply))
                    .setMessage(StringResolver.getString(R.string.hmas_apply_read_write_permissions_tip))
                    .setPositiveButton(StringResolver.getString(R.string.hmas_agree), PermissionAgreeListener(shouldRequest))
                    .setNegativeButton(StringResolver.getString(R.string.hmas_cancel), PermissionDenyListener(shouldRequest))
                    .show()
                return
            }

            class PermissionAgreeListener(private val shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest) : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    shouldRequest.again(true)
                }
            }

            class PermissionDenyListener(private val shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest) : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    shouldRequest.again(false)
                }
            }
        }

        /**
         * Wraps a lambda in a named class that passes the flag on unchanged.
         */
        class BooleanCallbackAdapter(private val callback: (Boolean) -> Unit) : (Boolean) -> Unit {
            override fun invoke(flag: Boolean) = callback(flag)
        }

        /**
         * Download observer that stores the decoded file in holder.bitmap;
         * BitmapFactory.decodeFile gives null for a file it cannot decode, so the holder can end
         * up with null.
         */
        class ConfigDownloadObserver(private val holder: BitmapHolder) : DownloadObserver<File> {
            override fun onNext(t: File) {
                Logger.log("ConfigCenter", "downloadWithUrl -- onNext")
                holder.bitmap = BitmapFactory.decodeFile(t.path)
            }

            /**
             * On error the holder is left as it was; only a log line is written.
             */
            override fun onError(e: Throwable) {
                Logger.log("ConfigCenter", "downloadWithUrl -- onError： $e")
            }

            override fun onSubscribe() {
                Logger.log("ConfigCenter", "downloadWithUrl -- onSubscribe")
            }

            override fun onComplete() {
                Logger.log("ConfigCenter", "downloadWithUrl -- onComplete")
            }
        }

        /**
         * Turns a finished recording into a JSON answer holding its duration, the audio as base64,
         * and the local path.
         */
        class AudioRecordCallback(private val onResult: (String) -> Unit) : AudioRecorder.Listener {
            override fun onRecordFinished(filePath: String?) {
                // A null path means there is no recording, and the caller gets an error string
                // instead of JSON.
                if (filePath == null) {
                    onResult("error:请先录音")
                    return
                }
                val innerMap = HashMap<String, Any>()
                innerMap["audioDuration"] =
                    AudioRecorder.getInstance(BaseApplication.instance).duration
                innerMap["audioData"] = encodeFileToBase64(filePath)
                innerMap["localPath"] = filePath
                val json = JsonUtils.toJson(innerMap)
                onResult.invoke(json)
            }

            override fun onRecordReset() {
            }
        }

        /**
         * The success flag is ignored: triggerTask always runs, and it runs before onDone, which
         * runs on the main thread, where a page or Flutter can take the answer.
         */
        class ShareDoneCallback(private val onDone: () -> Unit) : (Boolean) -> Unit {
            override fun invoke(success: Boolean) {
                triggerTask()
                UiThread.post { onDone() }
            }
        }

        /**
         * Builds a ShareModel from the string map and hands it to the callback on the same thread.
         * It may block on a Glide download through submit().get(), which Glide does not allow on
         * the main thread, so it has to run on a worker thread as fetchShareModel arranges.
         */
        class ShareParamsBuilder(
            private val params: Map<String, String>,
            private val activity: Activity,
            private val callback: (ShareModel) -> Unit
        ) : ()-> Unit {
            override fun invoke() {
                build()
            }

            private fun build() {
                val model = ShareModel()
                // A missing "contentType" key passes null to fromString.
                model.contentType = ShareContentType.fromString(params["contentType"])
                params["shareTitle"]?.let { model.title = it }
                params["shareBrief"]?.let {
                    model.description = it
                }
                params["shareLink"]?.let {
                    model.shareUrl = it
                }
                params["shareImageURL"]?.let {
                    model.shareImageURL = it
                }
                model.shareType = ShareType.fromString(params["shareType"])
                // fromString must give a non-null type here, or the !! throws before the brand is
                // set.
                val shareType = model.shareType!!
                model.brand = ShareType.getBrand(shareType)
                // The fixed image name comes from basicProperty in the main config; when the key
                // or the object is missing, it is "".
                val fixedImage =
                    ConfigCenter.getMainJsonModel()?.basicProperty?.takeIf {
                        it.has("shareFixedImage")
                    }?.get("shareFixedImage")?.asString ?: ""
                // A configured fixed image wins over every image parameter unless the content
                // itself is an image; the lookup order is the config folder file, then the global
                // asset, then the app icon.
                if (fixedImage.isNotEmpty() && model.contentType != ShareContentType.Image) {
                    val folder = ConfigCenter.getCurrentConfigPath()
                    var imgPath = ""
                    // With folder "/data/cfg" and image "logo.png", the path is
                    // "/data/cfg/images/global/logo.png". Without a folder, the image is looked up
                    // by name through getGlobalAssetBitmap.
                    if (!folder.isNullOrEmpty()) {
                        imgPath = "${ConfigCenter.getCurrentConfigPath()}${File.separator}images${File.separator}global${File.separator}${fixedImage}"
                    }
                    var bitmap = if (imgPath.isEmpty()) {
                        getGlobalAssetBitmap(fixedImage)
                    } else {
                        BitmapFactory.decodeFile(imgPath)
                    }
                    // decodeFile gives null for a missing file, and getGlobalAssetBitmap gives
                    // null for a missing asset, so both end at the app icon.
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeResource(activity.resources, com.zenbefen.android.lib_architecture.R.mipmap.appicon)
                    }
                    model.thumbData = bitmap
                    model.shareImage = bitmap
                } else {
                    // The absolute path is decoded twice, giving separate bitmaps for the share
                    // image and the thumbnail.
                    params["shareImageAbsPath"]?.let {
                        model.shareImageAbsPath = it
                        model.shareImage = BitmapFactory.decodeFile(it)
                        model.thumbData = BitmapFactory.decodeFile(it)
                    }
                    // In this branch "shareImageType" must be present in params, or the !! throws.
                    val imageType = params["shareImageType"]!!
                    val url = model.shareImageURL
                    // An empty share URL replaces any bitmap taken from shareImageAbsPath with the
                    // app icon. With a URL and an image type other than "networkURL", the
                    // absolute-path bitmaps are kept.
                    if (url.isNullOrEmpty()) {
                        val appIcon = BitmapFactory.decodeResource(activity.resources, com.zenbefen.android.lib_architecture.R.mipmap.appicon)
                        model.thumbData = appIcon
                        model.shareImage = appIcon
                    } else if (imageType == "networkURL") {
                        val bitmap = try {
                            // A URL starting with "http" is fetched as a 100 by 100 thumbnail and
                            // waited for; any other text is decoded as a local path with sampling.
                            // Any exception in either case falls back to the app icon.
                            if (url.startsWith("http")) {
                                val requestUrl = ActivityUtils.thumbnailUrl(url, 100, 100)
                                Glide.with(activity).asBitmap().load(requestUrl).submit().get()
                            } else {
                                FileUtils.decodeSampledBitmap(url)
                            }

                        } catch (e: Exception) {
                            BitmapFactory.decodeResource(activity.resources, com.zenbefen.android.lib_architecture.R.mipmap.appicon)
                        }

                        model.thumbData = bitmap
                        model.shareImage = bitmap
                    }
                }
                callback.invoke(model)
            }
        }

        /**
         * Hands a built model to the share dispatcher; success is reported later through
         * ShareDoneCallback, and only exceptions thrown while dispatching reach onError.
         */
        class ShareSubmitAction(
            private val activity: Activity,
            private val onError: (Throwable) -> Unit,
            private val onDone: () -> Unit
        ) : (ShareModel) -> Unit {
            override fun invoke(shareModel: ShareModel) {
                doShare(shareModel)
            }

            private fun doShare(shareModel: ShareModel) {
                try {
                    ActivityResultDispatcher.dispatchShare(activity, shareModel, ShareDoneCallback(onDone))
                } catch (e: Throwable) {
                    // The error is posted to the main thread, because this can run on the
                    // share-building worker thread.
                    UiThread.post { onError(e) }
                }
            }
        }

        /**
         * Forces the resources' font scale back to 1 so that text ignores the system font size.
         * Above API 23 the configuration is always written back; at 23 and below it is written
         * only when the scale was changed.
         */
        fun fixFontScale(res: Resources) {
            // 1. 获取配置信息
            val config = res.configuration

            // 2. 检测系统版本，由于6.0 之前6.0之后的逻辑不一致
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {

                // 3. 如果不是正常1，那么强制改为1（正常状态）
                if (config.fontScale != 1f) {
                    config.fontScale = 1f
                }

                // 4.更新设置
                res.updateConfiguration(config, res.displayMetrics)
            } else {
                // 3. 如果不是正常1，那么强制改为1（正常状态）
                if (config.fontScale != 1f) {
                    config.fontScale = 1f
                    // 4.更新设置
                    res.updateConfiguration(config, res.displayMetrics)
                }
            }
        }

        /**
         * 登录处理方法
         */
        fun openLoginPage(map: Map<String, Any>? = null) {
            // The login route is a built-in Flutter page shown as a presented transition.
            var loginPagePath = "hmas://builtin/f_buildin_login?pageTransition=present"
            if (map != null) {
                // Extra entries are appended to the route as parameters; if appendParams gives
                // null, the plain route is kept.
                loginPagePath = MapUtils.appendParams("hmas://builtin/f_buildin_login?pageTransition=present", map)
                    ?: loginPagePath
            }
            Router.open(loginPagePath, FlutterBoostHost.instance().currentActivity())
        }

        /**
         * 分享内容
         */
        fun shareContent(
            activity: Activity,
            arguments: Map<String, String>,
            onSuccess: () -> Unit,
            onFail: (Throwable) -> Unit,
        ) {
            // The share type is recorded in ShareScene before the model is built, so it is in
            // place when the share runs.
            ShareScene.setShareType(arguments["shareType"])
            // The model is built on a new thread, and the callback runs on that thread, so
            // the share starts off the main thread.
            fetchShareModel(activity, arguments) { model ->
                // ShareDoneCallback fires the task trigger once the share is done, before onSuccess.
                ShareSubmitAction(activity, onFail, onSuccess).invoke(model)
            }
        }

        /**
         * Starts a new thread on every call; the callback runs on that thread, not on the main
         * thread.
         */
        fun fetchShareModel(
            activity: Activity,
            map: Map<String, String>,
            callback: (ShareModel) -> Unit
        ) {
            thread {
                ShareParamsBuilder(map, activity, callback).invoke()
            }
        }

        /**
         * 打开路由
         */
        fun openRoute(
            route: String
        ) {
            // Opens the route on whatever activity FlutterBoostHost reports as current.
            val currentActivity = FlutterBoostHost.instance().currentActivity()
            Router.open(route, currentActivity)
        }

        /**
         * 打开分享页面
         */
        fun openSharePage(
            context: Context,
            params: MutableMap<String, Any>,
        ) {
            // Changes the caller's map: pageTransparent is always set to "1", and a pageTransition
            // the caller gave, such as "push", is kept; only a missing one becomes none.
            params["pageTransparent"] = "1"
            params["pageTransition"] = params["pageTransition"] ?: TransitionConfig.none.name
            Router.open("hmas://share/f_hmas_share", context, params)
        }

        /**
         * 打开评论页面
         */
        fun openCommentPage(
            context: Context,
            params: MutableMap<String, Any>,
        ) {
            // Same parameter handling as openSharePage, for the comment page route.
            params["pageTransparent"] = "1"
            params["pageTransition"] = params["pageTransition"] ?: TransitionConfig.none.name
            Router.open("hmas://comment/f_hmas_comment", context, params)
        }

        /**
         * 打开评论输入页面
         */
        fun openCommentInputPage(
            context: Context,
            params: MutableMap<String, Any>,
        ) {
            // Same parameter handling as openSharePage, for the comment input route.
            params["pageTransparent"] = "1"
            params["pageTransition"] = params["pageTransition"] ?: TransitionConfig.none.name
            Router.open("hmas://comment/f_hmas_comment_input", context, params)
        }

        /**
         * 执行任务触发
         */
        fun triggerTask() {
            // Reports the share task to the server. It does nothing for a user with no token or
            // when the config has no usable taskTrigger API entry.
            val userToken = getUserToken()
            if (userToken.isEmpty()) return

            val configCenter = ConfigCenter.instance
            val mainJson = configCenter.mainJson
            var url: String? = null
            var method: String? = null

            val api = mainJson?.api
            if (api != null) {
                // The api object from mainJson is searched for a "taskTrigger" field and converted
                // to Api; if the field or its inner api is missing, url stays null and no request
                // is sent.
                val taskTriggerObj = JsonUtils.getField(api, "taskTrigger")

                val apiObj = if (taskTriggerObj != null) {
                    JsonUtils.convert(taskTriggerObj, Api::class.java).api
                } else {
                    null
                }
                if (apiObj != null) {
                    url = ActivityUtils.buildUrl(apiObj.host, apiObj.path)
                    method = apiObj.method
                }
            }

            // The task key comes from the share entry of taskTrigger; when that is null, toString
            // sends the text "null".
            val task = configCenter.mainJson?.taskTrigger?.share

            if (url != null) {
                // A missing method falls back to POST, and the timestamp is in seconds, so
                // 1700000000123 ms is sent as "1700000000".
                ApiRequest.requestAs(
                    url,
                    method ?: "POST",
                    mutableMapOf(
                        "task_key" to task.toString(),
                        "timestamp" to (System.currentTimeMillis() / 1000).toString()
                    ),
                    TaskTriggerModel::class.java,
                    TaskTriggerHandler,
                    ShareTaskErrorHandler
                )
            }
        }

        /**
         * 获取App配置信息
         * 从配置文件中读取内容，支持sign和keyPath参数
         *
         * @param arguments 包含sign和keyPath的参数
         * @return 配置信息的JSON字符串
         */
        fun getAppConfig(arguments: FastJsonObject?): String {
            // Answers with {"result": value}; the value is null when there are no arguments, no
            // keyPath, or any failure while reading or walking the config.
            LogUtil.debug("CommonMethods", "hmasGetAppConfig------》" + arguments?.toJSONString())

            // 处理传入的参数
            if (arguments != null) {
                // 获取sign参数
                val sign = if (arguments.containsKey("sign")) {
                    // Every ".json" in the sign is removed, so "home.json" reads the "home"
                    // config.
                    arguments.getString("sign").replace(".json", "")
                } else {
                    "main"
                }

                try {

                    val configContent = readConfigFromAssets(sign)

                    var result: Any? = null
                    // The whole config is parsed into a map, and the key path walks down through
                    // it.
                    var map: Map<*, *> = JsonUtils.fromJson(configContent, Map::class.java)

                    if (arguments.containsKey("keyPath")) {
                        val keyPath = arguments.getString("keyPath")
                        // Each segment looks up the current map, and the map descends only when
                        // the value is itself a map. With a = {b: 1}, "a/x/b" gives 1: "x" is not
                        // found, the map stays at a, and "b" is then looked up there.
                        val paths = keyPath.split("/")
                        paths.forEachIndexed { index, key ->
                            val nextItem = map[key]
                            if (nextItem is Map<*, *>) {
                                map = nextItem
                            }
                            // Only the value at the last segment is returned; missing keys in the
                            // middle are skipped without any error.
                            if (index == paths.size - 1) {
                                result = nextItem
                            }
                        }
                        LogUtil.debug("CommonMethods", "hmasGetAppConfig------》" + result)

                        val responseMap = mapOf("result" to result)

                        return JsonUtils.toJson(responseMap)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Reached with no arguments, with no keyPath, or after an exception was caught.
            return JsonUtils.toJson(mapOf("result" to null))
        }

        /**
         * 跳转到原生扫描页面
         */
        fun goToNativeScan() {
            // Opens the same scan route as scanQrCode but sets no result callback first.
            LogUtil.debug(
                "CommonMethods",
                "goToNativeScan"
            )

            val currentActivity = FlutterBoostHost.instance().currentActivity()
            ARouter.getInstance().build("/scan/ScanStyle1")
                .navigation(currentActivity)

        }

        /**
         * 发送新的网页参数
         * 通过MethodChannel发送参数给Flutter
         */
        fun sendNewWebParams(arguments: String, success: (Any?) -> Unit) {
            LogUtil.debug(
                "CommonMethods",
                "sendNewWebParamsToFlutter"
            )

            // Sends the arguments under the same channel method name that reportAudioAction uses.
            MethodChannelRegistry.invokeMethod("audioActionReport", arguments, success)
        }

        fun updateUserInfo(arguments: String, success: (Any?) -> Unit) {
            LogUtil.debug(
                "CommonMethods",
                "updateUserInfo"
            )

            // success receives whatever the channel call hands back.
            MethodChannelRegistry.invokeMethod("updateUserInfo", arguments, success)
        }

        /**
         * 点赞
         */
        fun like(arguments: String, success: (Any?) -> Unit) {

            MethodChannelRegistry.invokeMethod("hmasLikes", arguments, success)
        }

        /**
         * 收藏
         */
        fun collect(arguments: String, success: (Any?) -> Unit) {

            MethodChannelRegistry.invokeMethod("hmasCollect", arguments, success)
        }

        /**
         * 取消点赞
         */
        fun cancelLikes(arguments: String, success: (Any?) -> Unit) {

            MethodChannelRegistry.invokeMethod("hmasCancelLikes", arguments, success)
        }

        /**
         * 取消收藏
         */
        fun cancelCollect(arguments: String, success: (Any?) -> Unit) {

            MethodChannelRegistry.invokeMethod("hmasCancelCollect", arguments, success)
        }

        /**
         * 清除缓存
         */
        fun clearCacheAsync(onNext: (String) -> Unit) {
            // The cache is cleared on an IO thread, and the result is delivered on the main
            // thread.
            Observable.create<String> { emitter ->
                try {
                    SystemUtil.clearCache(BaseApplication.instance())
                    emitter.onNext(StringResources.getString(R.string.hmas_cache_cleared)) //到这里是缓存已清理
                } catch (e: Exception) {
                    emitter.onNext(StringResources.getString(R.string.hmas_clear_cache_error)) //到这里是清理缓存出错
                }
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // The emitted message, success or error, is only logged; onNext is always
                    // given "0M".
                    onNext("0M")
                    LogUtil.debug(
                        "CommonMethods",
                        it
                    )
                }
        }

        /**
         * 获取缓存大小
         */
        fun getCacheSizeAsync(onNext: (String) -> Unit) {
            Observable.create<String> { emitter ->
                try {
                    // Either the size text or the localised error text reaches onNext, so the
                    // caller cannot tell them apart by type.
                    emitter.onNext(SystemUtil.getCacheSize(BaseApplication.instance()))
                } catch (e: Exception) {
                    emitter.onNext(StringResources.getString(R.string.hmas_get_cache_size_exception)) //到这里是获取缓存出错
                }
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    onNext(it)
                    LogUtil.debug(
                        "CommonMethods",
                        it
                    )
                }
        }

        /**
         * Opens the store page for the package through a market URI.
         */
        fun openMarket(context: Context, pkgName: String) {
            try {
                val uri = Uri.parse("market://details?id=" + pkgName)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                // NEW_TASK lets a context that is not an activity start the intent; a failure,
                // such as no app handling the URI, is printed and not thrown.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        fun reportBrowserHistory(
            outLink: String, contentId: String, moduleId: String,
            map: Map<String, String>?
        ) {
            // Builds the history report; keys are written in order, and later writes replace
            // earlier ones.
            val params = LinkedHashMap<String, Any?>()
            val queryParams = MapUtils.getQueryParams(outLink)
            params["id"] = contentId
            params["outlink"] = outLink
            params["module_id"] = moduleId

            if (map != null) {
                params.putAll(map)
            }
            // Query parameters of the link are written last, so a link whose query has id=9
            // reports id "9" instead of contentId.
            params.putAll(queryParams)
            LogUtil.debug(
                "CommonMethods",
                JsonUtils.toJson(params)
            )
            // The reply from the channel is ignored.
            MethodChannelRegistry.invokeMethod("browserHistory", JsonUtils.toJson(params)) { }
        }

        /**
         * 获取设备信息
         */
        fun getDeviceInfoJson(): String {
            // Without basicInfo in the main config, the map stays empty and an empty object is
            // serialised.
            val deviceInfo = LinkedHashMap<String, Any?>()
            val basicInfo = ConfigCenter.instance.mainJson?.basicInfo
            if (basicInfo != null) {
                val application = BaseApplication.instance()
                deviceInfo["appid"] = basicInfo.appId
                deviceInfo["system"] = DeviceUtil.getSystemVersion()
                deviceInfo["program_type"] = "Android"
                deviceInfo["device_token"] = SystemUtil.getDeviceToken(application)
                deviceInfo["program_version"] = basicInfo.appVersion
                deviceInfo["program_name"] = basicInfo.appName
                deviceInfo["companyid"] = basicInfo.companyId
                deviceInfo["deviceInfo"] = DeviceInfo(Build.VERSION.SDK_INT.toString())

                val isDarkMode = SystemUtil.isDarkMode(application)
                // 1 means dark mode and 0 means light.
                deviceInfo["systemThemeStyle"] = if (isDarkMode) 1 else 0
                val statusHeight = SystemUtil.statusBarHeight
                // The status bar height is converted from pixels to dp and sent as text.
                val dpHeight = ScreenUtil.px2dp(application, statusHeight)
                deviceInfo["appStatusBarHeight"] = dpHeight.toString()
//语言标识
                deviceInfo["currentLanguage"] = getCurrentCommonLanguageSign()
            }

            return JsonUtils.toJson(deviceInfo)
        }

        /**
         * 保存图片数据
         * @param data JSON字符串，包含要保存的图片信息
         * @param context 上下文
         * @param compress 是否压缩图片
         * @param callback 保存完成的回调函数
         *
         * 支持保存本地图片和网络图片
         */
        fun saveImageFromData(
            data: String,
            context: Context,
            compress: Boolean = true,
            callback: (Boolean) -> Unit
        ) {
            // Saves the image named by "url" to the album. The callback gets false on a JSON
            // error, a download error, or a failed decode or save, but it is never called when
            // "url" is missing.
            try {
                val json = org.json.JSONObject(data)
                // A missing key returns without calling the callback.
                if (!json.has("url")) return
                val urlPath = json.optString("url")
                if (urlPath.startsWith("http")) {
                    // The image is saved once its download is done.
                    val basePath = ConfigCenter.instance.advertDir
                    // The timestamp in the file name keeps each download separate in advertDir.
                    val filename = "SaveImage_" + System.currentTimeMillis()
                    FileDownloader.execute(
                        DownloadRequest(url = urlPath, needDecrypt = true),
                        DownloadTask(
                            File::class.java,
                            FileSaveTarget(basePath, filename),
                            object : DownloadObserver<File> {
                                override fun onNext(t: File) {
                                    // The downloaded file is decoded with sampling before it is
                                    // saved; a decode that gives null ends as false.
                                    saveBitmapToGallery(context, FileUtils.decodeSampledBitmap(t.absolutePath), callback)
                                }

                                override fun onError(e: Throwable) {
                                    callback(false)
                                }
                            },
                            path = basePath,
                            name = filename
                        ),
                        RequestSource.Network
                    )
                } else {
                    saveBitmapToGallery(context, FileUtils.decodeSampledBitmap(urlPath), callback)
                }
            } catch (e: JSONException) {
                callback(false)
            }
        }

        /**
         * A null bitmap answers false at once; otherwise the album save's own result is passed
         * through, and an exception thrown while starting it answers false.
         */
        private fun saveBitmapToGallery(context: Context, image: Bitmap?, callback: (Boolean) -> Unit) {
            if (image == null) {
                callback(false)
                return
            }
            try {
                FileUtils.saveBitmapToAlbum(context, image) { isSuccess ->
                    callback(isSuccess)
                }
            } catch (e: Exception) {
                callback(false)
            }
        }

        /**
         * 扫码功能
         * @param result 扫码结果回调函数
         *
         * 使用Router跳转到扫码界面，并注册扫码结果监听
         */
        fun scanQrCode(result: (String) -> Unit) {
            // Registers the callback on QrScanner before navigating, so the scan page finds it in
            // place when it reports.
            LogUtil.debug(
                "CommonMethods",
                "getScanQRCode"
            )
            QrScanner.instance.setResultCallback(result)
            val currentActivity = FlutterBoostHost.instance().currentActivity()
            ARouter.getInstance().build("/scan/ScanStyle1")
                .navigation(currentActivity)
        }

        /**
         * 识别图片中的二维码
         */
        fun decodeQrCode(bitmap: Bitmap, onResult: (String) -> Unit) {
            LogUtil.debug("CommonMethods", "decodeQR")
            // The decode runs on the calling thread, and the callback fires before this returns.
            onResult(QrCodeDecoder.decode(bitmap))
        }

        /**
         * 发起网络请求
         * 将JSON参数转换为字符串Map后请求
         */
        @Throws(JSONException::class)
        fun sendRequest(
            url: String,
            method: String,
            params: org.json.JSONObject,
            onNext: (String) -> Unit,
            onError: (Throwable) -> Unit
        ) {
            // Copies every top-level key into a string map, keeping the JSON key order.
            val map = LinkedHashMap<String, String>()
            val keys = params.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // getString turns non-string values into text, so 3 becomes "3"; a missing or
                // unconvertible value throws, as the @Throws declares.
                map[key] = params.getString(key)
            }
            ApiRequest.request(url, method, map, onNext, onError)
        }

        /**
         * 使用百度地图导航
         * @param context 上下文
         * @param params 导航数据，包含终点的经纬度信息
         *
         * 通过百度地图客户端的URI发起导航
         */
        fun navigateWithBaiduMap(context: Context, params: org.json.JSONObject) {
            // Shows a toast and stops when the map client is not installed.
            if (!isAppInstalled(context, "com.baidu.BaiduMap")) {
                ToastHelper.show(R.string.hmas_please_install_baidu_map_client_first)
                return
            }

            val sLatitude = params.optString("sLatitude")
            val sLongitude = params.optString("sLongitude")
            val eLatitude = params.optString("eLatitude")
            val eLongitude = params.optString("eLongitude")

            // Only the end point goes into the URI; eLatitude 31.2 with eLongitude 121.5 gives
            // "location=31.2,121.5".
            val url = StringBuffer("baidumap://map/navi?")
                .append("location=")
                .append(eLatitude)
                .append(",")
                .append(eLongitude)
                .append("&type=TIME")


            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()))
            // Setting the package keeps any other app from handling the intent.
            intent.setPackage("com.baidu.BaiduMap")
            context.startActivity(intent)
        }

        /**
         * 使用高德地图导航
         * @param context 上下文
         * @param params 导航数据，包含终点的经纬度信息
         *
         * 将终点坐标转换后通过高德地图客户端的URI发起导航
         */
        fun navigateWithAmap(context: Context, params: org.json.JSONObject) {
            if (!isAppInstalled(context, "com.autonavi.minimap")) {
                ToastHelper.show(R.string.hmas_please_install_amap_client_first)
                return
            }
            val eLatitude = params.optString("eLatitude")
            val eLongitude = params.optString("eLongitude")

            // 坐标转换：百度坐标系 -> 高德坐标系
            val mars = convertBdToGcj(
                eLongitude.toDouble(), eLatitude.toDouble()
            )
            // The converted values are read from the map and written as text into the URI.
            val lat = mars["lat"].toString()
            val lon = mars["lon"].toString()

            val url = StringBuffer("androidamap://navi?sourceApplication=")
                .append("yitu8_driver")
                .append("&lat=")
                .append(lat)
                .append("&lon=")
                .append(lon)
                .append("&dev=")
                .append(1)
                .append("&style=")
                .append(0)


            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()))
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.setPackage("com.autonavi.minimap")
            context.startActivity(intent)
        }

        /**
         * 百度坐标系(BD-09)转换为火星坐标系(GCJ-02)
         */
        fun convertBdToGcj(bd_lon: Double, bd_lat: Double): Map<String, Double> {
            // Applies fixed offsets and small sine and cosine corrections to the input point and
            // returns the result under "lon" and "lat".
            val x = bd_lon - 0.0065
            val y = bd_lat - 0.006
            // z is the radius of the shifted point, reduced by a term based on the sine of y.
            val z = Math.sqrt(x * x + y * y) - Math.sin(y * 52.35987755982988) * 2e-05
            val theta = Math.atan2(y, x) - Math.cos(x * 52.35987755982988) * 3e-06
            // The point is rebuilt from the angle theta and the radius z.
            val lon = Math.cos(theta) * z
            val lat = z * Math.sin(theta)
            val map = HashMap<String, Double>()
            map["lon"] = lon
            map["lat"] = lat
            return map
        }

        /**
         * 检查应用是否已安装
         * @param context 上下文
         * @param packageName 应用包名
         * @return 是否已安装
         *
         * 通过包管理器检查指定包名的应用是否存在
         */
        fun isAppInstalled(context: Context, packageName: String): Boolean {
            // Lists installed packages and compares names exactly. On Android 11 and later the
            // list holds only packages that this app is allowed to see.
            val packageManager = context.packageManager
            val installedPackages = packageManager.getInstalledPackages(0)
            return installedPackages.any { it.packageName == packageName }
        }


        /**
         * 打开相机拍照
         * @param deviceFront 是否使用前置摄像头
         *
         * 检查相机权限后打开拍照界面
         */
        suspend fun requestCameraPermission(deviceFront: String): String {
            // With the camera granted, it suspends until the camera returns: a String result is
            // passed through, and any other result is read as a file path and encoded as base64.
            // Without the grant it starts a request and returns "false" at once, and the camera is
            // not opened by this call.
            val currentActivity = FlutterBoostHost.instance().currentActivity()
            if (PrivacyConfig.hasPermissions(currentActivity, arrayOf("android.permission.CAMERA"))) {
                return suspendCoroutine { continuation ->
                    MediaPicker.with(FlutterBoostHost.instance().currentActivity())
                        .openCamera(MediaType.image())
                        .frontCamera("1" == deviceFront)
                        .start(object : Callback {
                            override fun onSuccess(data: Any?) {
                                // Picker errors are rethrown to the caller through
                                // resumeWithException.
                                when (data) {
                                    is String -> {
                                        continuation.resume(data)
                                    }

                                    else -> {
                                        // A null result becomes the path "null", the file cannot
                                        // be opened, and the answer is "".
                                        val imageData =
                                            encodeFileToBase64(File(data.toString()).path)
                                        continuation.resume(imageData)
                                    }
                                }
                            }

                            override fun onError(throwable: Throwable) {
                                continuation.resumeWithException(
                                    throwable
                                )
                            }
                        }
                        )
                }
            } else {
                // The request runs in the background while this function returns; its callback
                // does nothing on a grant.
                PermissionUtils.permission(
                    "CAMERA"
                )
                    .rationale { transActivity, shouldRequest ->
                        AlertDialog.Builder(transActivity)
                            .setTitle(
                                StringResources.getString(R.string.hmas_permission_apply)
                            )
                            .setMessage(
                                StringResources.getString(R.string.hmas_apply_camera_permissions_tip)
                            )
                            .setPositiveButton(
                                StringResources.getString(R.string.hmas_agree)
                            ) { _, _ ->
                                shouldRequest.again(true)
                            }
                            .setNegativeButton(
                                StringResources.getString(R.string.hmas_cancel)
                            ) { _, _ ->
                                shouldRequest.again(false)
                            }
                            .show()
                    }
                    .callback { isAllGranted, _, deniedForever, _ ->

                        if (!isAllGranted) {
                            // When a permission is denied forever, the app settings page is
                            // opened, since the system will no longer ask.
                            if (deniedForever.isNotEmpty()) {
                                PermissionUtils.launchAppDetailsSettings()
                            }
                        }
                    }
                    .request()
                return "false"

            }
        }

        /**
         * 请求图片存储权限
         * @return 是否已获得权限
         */
        suspend fun requestImageStoragePermission(): Boolean {
            // Returns true at once when storage is already granted; otherwise it suspends until
            // the user answers.
            val currentActivity = FlutterBoostHost.instance().currentActivity()
            if (PrivacyConfig.hasPermissions(currentActivity, PrivacyConfig.storagePermissions())) {
                return true
            } else {

                return suspendCoroutine { continuation ->
                    PermissionUtils.permission(
                        *PrivacyConfig.storagePermissions()
                    ).rationale { transActivity, shouldRequest ->
                        AlertDialog.Builder(transActivity)
                            .setTitle(StringResources.getString(R.string.hmas_permission_apply))
                            .setMessage(StringResources.getString(R.string.hmas_apply_storage_permissions_tip))
                            .setPositiveButton(StringResources.getString(R.string.hmas_agree)) { _, _ ->
                                shouldRequest.again(true)
                            }
                            .setNegativeButton(StringResources.getString(R.string.hmas_cancel)) { _, _ ->
                                shouldRequest.again(false)
                            }
                            .show()
                    }.callback { isAllGranted, _, deniedForever, _ ->
                        if (isAllGranted) {
                            continuation.resume(true)
                        } else {
                            // Denied forever opens settings first; every denial then resumes with
                            // false.
                            if (deniedForever.isNotEmpty()) {
                                PermissionUtils.launchAppDetailsSettings()
                            }
                            continuation.resume(false)
                        }
                    }.request()
                }
            }
        }

        /**
         * 请求录音权限
         */
        fun requestRecordPermission(activity: Activity, callback: (String) -> Unit) {
            // On a grant the callback gets "true" before the recorder is prepared; on a denial the
            // callback is never called.
            if (!PrivacyConfig.hasPermissions(activity, PrivacyConfig.recordPermissions())) {
                PermissionUtils.permission("MICROPHONE")
                    .rationale { transActivity, shouldRequest ->
                        AlertDialog.Builder(transActivity)
                            .setTitle(
                                StringResources.getString(R.string.hmas_permission_apply)
                            )
                            .setMessage(
                                StringResources.getString(R.string.hmas_apply_recording_storage_permissions_tip)
                            )
                            .setPositiveButton(StringResources.getString(R.string.hmas_agree)) { _, _ ->
                                shouldRequest.again(true)
                            }
                            .setNegativeButton(StringResources.getString(R.string.hmas_cancel)) { _, _ ->
                                shouldRequest.again(false)
                            }
                            .show()
                    }
                    .callback { isAllGranted, _, deniedForever, _ ->
                        if (isAllGranted) {
                            callback("true")
                            prepareRecorder()
                        } else if (deniedForever.isNotEmpty()) {
                            // Only a permission denied forever leads to settings; an ordinary
                            // denial just ends the flow.
                            PermissionUtils.launchAppDetailsSettings()
                        }
                    }
                    .request()
            } else {
                // Already granted: same order as on a fresh grant, callback first and then
                // prepare.
                callback("true")
                prepareRecorder()
            }
        }

        /**
         * Prepares the app-wide recorder singleton that stopRecording later stops.
         */
        fun prepareRecorder() {
            AudioRecorder.getInstance(BaseApplication.instance()).prepare()
        }

        /**
         * Stops the shared recorder and sends the finished recording to the callback as JSON, or
         * an error string, through AudioRecordCallback.
         */
        fun stopRecording(callback: (String) -> Unit) {
            val recorder = AudioRecorder.getInstance(BaseApplication.instance())
            // The listener is set before stop so no result is missed.
            recorder.setListener(AudioRecordCallback(callback))
            recorder.stop()
        }

        /**
         * 打开系统拨号界面
         * @param context 上下文
         * @param phoneNum 电话号码
         *
         * 启动系统拨号界面拨打电话
         */
        fun callPhone(context: Context, phoneNum: String) {
            // Adds "tel:" only when it is missing, so "123" and "tel:123" both dial 123.
            val call = phoneNum.takeIf { it.startsWith("tel:") } ?: "tel:$phoneNum"
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse(call))
            // ACTION_DIAL opens the dialer with the number filled in; the user places the call.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        /**
         * 请求拨打电话权限
         * @param activity 当前活动
         * @param phoneNum 电话号码
         *
         * 检查权限后拨打电话
         */
        fun requestCallPhone(activity: Activity, phoneNum: String) {
            // With CALL_PHONE granted it opens the dialer directly; otherwise it asks first and
            // opens the dialer only on a full grant.
            val permission = arrayOf("android.permission.CALL_PHONE")
            if (PrivacyConfig.hasPermissions(activity, permission)) {
                callPhone(activity, phoneNum)
            } else {
                // The request goes through PermissionUtils' phone group with a rationale dialog.
                PermissionUtils.permission("PHONE")
                    .rationale { transActivity, shouldRequest ->
                        AlertDialog.Builder(transActivity)
                            .setTitle(
                                StringResources.getString(R.string.hmas_permission_apply)
                            )
                            .setMessage(
                                StringResources.getString(R.string.hmas_apply_call_permissions_tip)
                            )
                            .setPositiveButton(StringResources.getString(R.string.hmas_agree)) { _, _ ->
                                shouldRequest.again(true)
                            }
                            .setNegativeButton(StringResources.getString(R.string.hmas_cancel)) { _, _ ->
                                shouldRequest.again(false)
                            }
                            .show()
                    }
                    .callback { isAllGranted, _, deniedForever, _ ->
                        if (isAllGranted) {
                            callPhone(activity, phoneNum)
                        } else {
                            if (deniedForever.isNotEmpty()) {
                                //前往系统设置
                                LogUtil.debug(
                                    "LocationListener",
                                    "前往系统设置"
                                )
                                PermissionUtils.launchAppDetailsSettings()
                            }
                        }
                    }
                    .request()
            }
        }

        /**
         * With storage granted, it suspends on a gallery of one to count images and answers with a
         * JSON array of base64 strings. Without the grant it starts a request, and on a grant it
         * launches pickImages in a new MainScope, but it returns at once without waiting.
         */
        suspend fun fetchWithAccessPermission(count: Int): String {


            val currentActivity = FlutterBoostHost.instance().currentActivity()
            if (PrivacyConfig.hasPermissions(currentActivity, PrivacyConfig.storagePermissions())) {

                return suspendCoroutine { continuation ->
                    MediaPicker.with(FlutterBoostHost.instance().currentActivity())
                        .openGallery(MediaType.image())
                        .imageEngine(ImageLoaderEngine.create())
                        .maxCount(count)
                        .minCount(1)
                        .start(object : Callback {
                            override fun onSuccess(data: Any?) {
                                when (data) {
                                    is List<*> -> {
                                        val paths = FastJsonArray()
                                        // Only File entries are encoded; for a list of two Files
                                        // and one String the array has two entries.
                                        data.filterIsInstance<File>().forEach { filePath ->
                                            val imageData =
                                                encodeFileToBase64(filePath.path)
                                            paths.add(imageData)
                                        }


                                        continuation.resume(paths.toString())
                                    }
                                }
                            }

                            override fun onError(throwable: Throwable) {
                                continuation.resumeWithException(
                                    throwable
                                )
                            }
                        }
                        )
                }
            } else {
                // The picker result from the launched coroutine is not passed back to this call.
                val activity = FlutterBoostHost.instance().currentActivity()
                PermissionRequester.request(activity, PrivacyConfig.storagePermissions()) { granted ->
                    if (granted) {
                        MainScope().launch {
                            pickImages(count)
                        }
                    }
                }

                return "no access permission"


            }
        }

        /**
         * Opens the gallery with no permission check, for one to count images, and answers with a
         * JSON array of base64 image data.
         */
        suspend fun pickImages(count: Int): String {
            return suspendCoroutine { continuation ->
                MediaPicker.with(FlutterBoostHost.instance().currentActivity())
                    .openGallery(MediaType.image())
                    .imageEngine(ImageLoaderEngine.create())
                    .maxCount(count)
                    .minCount(1)
                    .start(object : Callback {
                        override fun onSuccess(data: Any?) {
                            when (data) {
                                is List<*> -> {
                                    val paths = FastJsonArray()
                                    data.filterIsInstance<File>().forEach { filePath ->
                                        val imageData = encodeFileToBase64(filePath.path)
                                        paths.add(imageData)
                                    }
                                    continuation.resume(paths.toString())
                                }
                            }
                        }

                        override fun onError(throwable: Throwable) {
                            continuation.resumeWithException(
                                throwable
                            )
                        }
                    }
                    )
            }
        }

        /**
         * Opens the gallery for exactly one video and answers with a one-element JSON array
         * holding the whole file as base64.
         */
        suspend fun pickVideo(): String {
            return suspendCoroutine { continuation ->
                MediaPicker.with(FlutterBoostHost.instance().currentActivity())
                    .openGallery(MediaType.video())
                    .imageEngine(ImageLoaderEngine.create())
                    .maxVideoCount(1)
                    .minVideoCount(1)
                    .start(object : Callback {
                        override fun onSuccess(data: Any?) {

                            when (data) {
                                is List<*> -> {
                                    val paths = FastJsonArray()
                                    data.filterIsInstance<File>().forEach { filePath ->
                                        val videoData = encodeFileToBase64(filePath.path)
                                        paths.add(videoData)
                                    }
                                    continuation.resume(paths.toString())
                                }

                            }
                        }

                        override fun onError(throwable: Throwable) {
                            continuation.resumeWithException(
                                throwable
                            )
                        }
                    }
                    )
            }

        }

        /**
         * Like pickVideo, but it first checks the media permissions rather than the storage ones.
         */
        suspend fun fetchVideoData(): String {
            val currentActivity = FlutterBoostHost.instance().currentActivity()
            // Without the grant, a request is made, and on a grant pickVideo runs in its own
            // MainScope while this returns at once.
            if (PrivacyConfig.hasPermissions(currentActivity, PrivacyConfig.mediaPermissions())) {
                return suspendCoroutine { continuation ->
                    MediaPicker.with(FlutterBoostHost.instance().currentActivity())
                        .openGallery(MediaType.video())
                        .imageEngine(ImageLoaderEngine.create())
                        .maxVideoCount(1)
                        .minVideoCount(1)
                        .start(object : Callback {
                            override fun onSuccess(data: Any?) {

                                when (data) {
                                    is List<*> -> {
                                        val paths = FastJsonArray()
                                        data.filterIsInstance<File>().forEach { filePath ->
                                            val videoData =
                                                encodeFileToBase64(filePath.path)
                                            paths.add(videoData)
                                        }

                                        continuation.resume(paths.toString())
                                    }

                                }
                            }

                            override fun onError(throwable: Throwable) {
                                continuation.resumeWithException(
                                    throwable
                                )
                            }
                        }
                        )
                }
            } else {
                val activity = FlutterBoostHost.instance().currentActivity()
                PermissionRequester.request(activity, PrivacyConfig.mediaPermissions()) { granted ->
                    if (granted) {
                        MainScope().launch {
                            pickVideo()
                        }
                    }
                }

                return "no permission"

            }

        }

        /**
         * 获取版本信息
         * @param activity 当前活动
         *
         * 调用版本检查接口获取最新版本信息
         */
        fun checkVersionUpdate(
            activity: Activity,
            onNext: (Boolean) -> Unit = {},
            onError: (Throwable) -> Unit = {}
        ) {
            // The handlers log both outcomes; the default callbacks do nothing, so the result can
            // be ignored.
            ApiRequest.checkVersion(VersionUpdateHandler(activity, onNext), VersionCheckErrorHandler(onError))
        }

        /**
         * Shows the update dialog. In force mode, when upgrade_mode is "force", the close button
         * is hidden, Back is swallowed, and Update leaves the dialog open, so it cannot be
         * dismissed.
         */
        fun showVersionUpdateDialog(activity: Activity, result: VersionResult) {
            val dialog = Dialog(
                activity, com.zenbefen.android.lib_architecture.R.style.NoBackgroundDialog
            )
            val binding: DialogVersionUpdateBinding = DataBindingUtil.inflate(
                LayoutInflater.from(activity),
                com.zenbefen.android.lib_architecture.R.layout.dialog_version_update,
                null,
                false
            )
            binding.setResult(result)
            val isForceUpdate =
                result.getUpgrade_mode() != null && result.getUpgrade_mode() == "force"
            // Touching outside never cancels, in either mode.
            binding.close.hideIf(isForceUpdate)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setOnKeyListener { _, keyCode, _ ->
                // 如果是强制更新，拦截返回键
                if (isForceUpdate && keyCode == KeyEvent.KEYCODE_BACK) {
                    true // 拦截返回键
                } else {
                    false // 不拦截，正常返回
                }
            }
            // requestWindowFeature has to run before the content view is set, which setContentView
            // does further down.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            if (dialog.getWindow() != null) {
                dialog.getWindow()
                    ?.setWindowAnimations(com.zenbefen.android.lib_architecture.R.style.AdvertisementAnimate)
            }
            binding.close.setOnClickListener { dialog.dismiss() }

            binding.update.setOnClickListener {
                // 打开下载链接
                val downloadUrl = result.getDownload_url()
                // A null download URL opens nothing, but the dialog may still close.
                downloadUrl?.let {
                    val uri = Uri.parse(it)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    activity.startActivity(intent)
                }
                // 如果不是强制更新，点击更新按钮后关闭弹窗
                if (!isForceUpdate) {
                    // Outside force mode the dialog closes after the download page is opened.
                    dialog.dismiss()
                }
            }

            // 显示弹窗
            dialog.setContentView(binding.root)
            // Not shown on a finishing activity, whose window can no longer take a dialog.
            if (!activity.isFinishing) {
                dialog.show()
            }
        }

        /**
         * 打开地图导航
         * @param context 上下文，需为Activity
         * @param params 导航数据，包含经纬度信息
         *
         * 显示导航选择弹窗，支持百度地图和高德地图
         */
        fun showNavigationPopup(context: Context, params: org.json.JSONObject) {
            // Shows a full-screen popup with two map choices; the context must be an Activity,
            // because it is cast when the popup is placed.
            val view: View = LayoutInflater.from(context).inflate(
                com.zenbefen.android.lib_architecture.R.layout.popview_select_navigation, null
            )
            val popupWindow = PopupWindow(
                view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            val background: View =
                view.findViewById(com.zenbefen.android.lib_architecture.R.id.mod_wisdom_rl_manage_main)!!
            // Tapping the background or Cancel dismisses the popup; choosing a map does not close
            // it.
            background.setOnClickListener {
                popupWindow.dismiss() // 点击背景时关闭弹窗
            }
            val buttonCancel =
                view.findViewById<View>(com.zenbefen.android.lib_architecture.R.id.manage_button_cancel)!!
            buttonCancel.setOnClickListener {
                popupWindow.dismiss() // 点击取消按钮时关闭弹窗
            }

            // 高德地图导航按钮
            val amapButton =
                view.findViewById<TextView>(com.zenbefen.android.lib_architecture.R.id.mod_map_tv_amend_site)!!
            amapButton.setText(StringResources.getString(R.string.hmas_amap_navigation))
            amapButton.setOnClickListener {
                navigateWithAmap(context, params)
            }

            // 百度地图导航按钮
            val baiduButton =
                view.findViewById<TextView>(com.zenbefen.android.lib_architecture.R.id.mod_map_tv_delete_site)!!

            val thirdRow =
                view.findViewById<View>(com.zenbefen.android.lib_architecture.R.id.mod_map_tv_set_remark_name)!!

            // The third row of the shared layout is hidden, so only two choices remain.
            thirdRow.visibility = View.GONE
            baiduButton.setText(StringResources.getString(R.string.hmas_baidu_navigation))
            baiduButton.setOnClickListener {
                navigateWithBaiduMap(context, params)
            }
            // The popup is anchored to the view that currently holds focus in the activity.
            popupWindow.showAtLocation(
                (context as Activity).getCurrentFocus(),
                Gravity.BOTTOM,
                0,
                0
            )
        }

        /**
         * 获取配置JSON
         * @return 配置信息的JSON字符串
         *
         * 获取应用配置信息并转换为JSON字符串
         */
        fun getConfigJson(): String {
            // Serialises a mutable copy of the request headers that ConfigCenter builds.
            return JsonUtils.toJson(ConfigCenter.instance.buildRequestHeaders().toMutableMap())
        }

        /**
         * 获取定位信息
         * 请求定位权限，获取定位信息并返回JSON字符串
         * @return 定位信息的JSON字符串，未获得权限时返回空字符串
         */
        suspend fun getLocation(): String {
            // Answers at once from the locator when location is already granted; otherwise it
            // asks, and it answers "" on any denial.
            val currentActivity = FlutterBoostHost.instance().currentActivity()

            if (PrivacyConfig.hasPermissions(currentActivity, PrivacyConfig.locationPermissions())) {
                return getLocationJson()
            }

            // Coarse and fine location are requested together, and both must be granted for true.
            val granted = suspendCoroutine<Boolean> { continuation ->
                PermissionUtils.permission(
                    "android.permission.ACCESS_COARSE_LOCATION",
                    "android.permission.ACCESS_FINE_LOCATION"
                ).rationale { transActivity, shouldRequest ->
                    AlertDialog.Builder(transActivity)
                        .setTitle(
                            StringResources.getString(R.string.hmas_permission_apply)
                        )
                        .setMessage(
                            StringResources.getString(R.string.hmas_apply_location_permissions_tip)
                        )
                        .setPositiveButton(
                            StringResources.getString(R.string.hmas_agree)
                        ) { _, _ ->
                            shouldRequest.again(true)
                        }
                        .setNegativeButton(
                            StringResources.getString(R.string.hmas_cancel)
                        ) { _, _ ->
                            shouldRequest.again(false)
                        }
                        .show()
                }.callback { isAllGranted, _, deniedForever, _ ->
                    if (isAllGranted) {
                        continuation.resume(true)
                    } else {
                        if (deniedForever.isNotEmpty()) {
                            PermissionUtils.launchAppDetailsSettings()
                        }
                        continuation.resume(false)
                    }
                }.request()
            }

            if (!granted) return ""

            return getLocationJson()
        }

        suspend fun getLocationJson(): String {

            // Without a locator it answers "{}". With one, locate must call back only once, since
            // a continuation can be resumed only once.
            return suspendCoroutine { continuation ->
                if (ZoneManager.getLocator() == null) {
                    continuation.resume("{}")
                } else {
                    ZoneManager.getLocator()?.locate { location ->
                        val json = FastJsonObject()
                        json["longitude"] = location.longitude.toString()
                        json["latitude"] = location.latitude.toString()
                        // The operator name must match one of three exact strings to get its code;
                        // anything else, including an empty name, maps to the unknown code.
                        json["operationType"] = when (location.operators) {
                            "中国移动" -> {
                                "qyOperationTypeCMCC"
                            }
                            "中国联通" -> {
                                "qyOperationTypeCUCC"
                            }
                            "中国电信" -> {
                                "qyOperationTypeCTCC"
                            }
                            else -> {
                                "qyOperationTypeUnknown"
                            }
                        }
                        LogUtil.debug(
                            "LocationListener",
                            json.toJSONString() + "-----" + location.operators
                        )
                        continuation.resume(JsonUtils.toJson(json))
                    }
                }
            }


        }

        /**
         * Looks up an image in order: the remote config folder, then imageDir, then extraction
         * from a drawable, then from the global assets. The imageDir path is returned even when
         * neither extraction succeeded, so the file may not exist.
         */
        fun getNativeImagePath(resourceName: String): String {
            LogUtil.debug(
                "CommonMethods",
                "getNativeImage: $resourceName"
            )
            val configCenter = ConfigCenter.instance
            val baseDirPath: String = configCenter.imageDir
            // An empty config path skips the remote lookup.
            val configPath: String = configCenter.getCacheString("current_config_path")
            val path =
                configPath + File.separator + "images" + File.separator + "global" + File.separator + resourceName
            if (configPath.isNotEmpty() && FileUtils.fileExists(path)) {
                LogUtil.debug(
                    "CommonMethods",
                    "getNativeImage from remote config: $path"
                )
                return path
            }
            //从本地图片路径中获取
            val localPath =
                baseDirPath + File.separator + resourceName
            if (FileUtils.fileExists(localPath)) {
                LogUtil.debug(
                    "CommonMethods",
                    "getNativeImage from file: $localPath"
                )
                return localPath
            }
            // Everything after the first dot is dropped to get the drawable name, so "a.b.png"
            // gives "a".
            val nameWithoutExt = resourceName.split(".")[0]
            //先从drawable中获取，失败再从Assets文件中获取
            val application = BaseApplication.instance()
            // A drawable with that name is written to baseDirPath under the full resource name;
            // the assets are tried only when this fails.
            val drawableSuccess = FileUtils.saveDrawableByNameToFile(
                application, nameWithoutExt, baseDirPath, resourceName
            )
            if (drawableSuccess) {
                LogUtil.debug(
                    "CommonMethods",
                    "从drawable获取"
                )
            } else {
                val success = FileUtils.copyAssetToFile(
                    application,
                    "global" + File.separator + resourceName,
                    baseDirPath,
                    resourceName
                )
                if (success) {
                    LogUtil.debug(
                        "CommonMethods",
                        "从Assets获取"
                    )
                }
            }
            LogUtil.debug(
                "CommonMethods",
                "最终资源路径为: $localPath"
            )
            // The same localPath is returned whatever happened in the extraction steps.
            return localPath
        }

        /**
         * 从assets的global目录中读取图片，不存在时返回null
         */
        fun getGlobalAssetBitmap(resourceName: String): Bitmap? {
            // Checks the "global" asset listing first, so a missing name gives null without
            // opening anything.
            val assetManager = BaseApplication.instance().assets
            var exists = false
            try {
                // An error while listing counts as not found.
                val files = assetManager.list("global")
                if (files != null) {
                    exists = files.any { it == resourceName }
                }
            } catch (e: Exception) {
            }
            // A decode error also gives null.
            if (!exists) {
                return null
            }
            var bitmap: Bitmap? = null
            try {
                val stream = assetManager.open("global${File.separator}$resourceName")
                bitmap = BitmapFactory.decodeStream(stream)
            } catch (e: Exception) {
            }
            return bitmap
        }

        /**
         * 获取配置中指定key的字体名称
         */
        fun getFontName(key: String): String {
            // Returns the font name mapped to key in fontList of the main config, or "" when the
            // config, the list or the key is missing.
            val model = ConfigCenter.instance.mainJson
            if (model != null) {
                val fontList = model.fontList
                if (fontList != null && fontList.has(key)) {
                    return fontList.get(key).asString
                }
            }
            return ""
        }

        /**
         * 获取字体文件路径，本地不存在时先从drawable再从assets复制
         */
        fun getFontFilePath(fontName: String): String {
            // Returns the path under the font directory, first filling it from a drawable and then
            // from the "font" assets when the file is missing. The path is returned even when both
            // copies fail.
            val fontDir = ConfigCenter.instance.getFontDir()
            val path = fontDir + File.separator + fontName
            if (FileUtils.fileExists(path)) {
                return path
            }
            val nameWithoutExt = fontName.split(".")[0]
            val application = BaseApplication.instance()
            // The drawable name is the font name up to its first dot.
            if (!FileUtils.saveDrawableByNameToFile(application, nameWithoutExt, fontDir, fontName)) {
                FileUtils.copyAssetToFile(application, "font" + File.separator + fontName, fontDir, fontName)
            }
            return path
        }

        /**
         * 获取配置中的页面名称
         */
        fun getPageName(sign: String): String {
            // configs holds raw JSON text by sign; the answer is its "pageName" value, or "" when
            // the sign or the key is missing.
            val configCenter = ConfigCenter.instance
            if (configCenter.configs.containsKey(sign)) {
                val jsonObject = org.json.JSONObject(configCenter.configs[sign] ?: "")
                if (jsonObject.has("pageName")) {
                    return jsonObject.getString("pageName")
                }
            }
            return ""
        }

        /**
         * 是否跟随系统语言
         */
        fun isLanguageFollowSystem(): Boolean {
            // The stored preference wins; the config's followSystem value "1" only sets the
            // default used when nothing is stored.
            val followSystem = ConfigCenter.instance.mainJson?.multilingual?.followSystem
            val defaultValue = followSystem == "1"
            val result = PrefsStore.getBoolean("flutter.hmas_languageFollowSystem", defaultValue)
            LogUtil.info("CommonMethods", "是否跟随系统 : $result")
            return result
        }

        /**
         * 获取当前语言对应的通用语言标识
         */
        fun getCurrentCommonLanguageSign(): String {
            // Finds the saved language sign, or the config default when nothing is saved, and
            // answers with the commonSign of the first languageList entry whose sign matches it,
            // or "" when there is none.
            isLanguageFollowSystem()
            val configCenter = ConfigCenter.instance
            var commonLanguageSign = ""
            val defaultLanguageSign = configCenter.mainJson?.multilingual?.defaultLanguageSign ?: ""
            // An empty saved value falls back to the default, so a saved "" with default "zh"
            // looks up "zh".
            val currentLanguageSign = runBlocking {
                getSavedCurrentLanguage().ifEmpty { defaultLanguageSign }
            }
            LogUtil.info("CommonMethods", "获取当前语言sign : $currentLanguageSign")
            val matched = configCenter.mainJson?.multilingual?.languageList?.filter { language ->
                LogUtil.info(
                    "CommonMethods",
                    "支持语言标识" + language.sign + "  ==  获取当前语言sign : " + currentLanguageSign
                )
                language.sign == currentLanguageSign
            }?.takeIf { it.isNotEmpty() }
            // Only the first match is used; with a match {sign "zh", commonSign "zh-CN"}, the
            // answer is "zh-CN".
            matched?.get(0)?.commonSign?.let {
                commonLanguageSign = it
            }
            LogUtil.info("CommonMethods", "获取当前通用语言sign : $commonLanguageSign")
            return commonLanguageSign
        }

        /**
         * Reads through PrefsStore with the "flutter." key prefix, unlike currentSaveLanguage,
         * which reads through DataStoreUtil.
         */
        fun getSavedCurrentLanguage(): String {
            return PrefsStore.getString("flutter.hmas_savedCurrentLanguage")
        }

        /**
         * An empty token makes triggerTask skip its request.
         */
        fun getUserToken(): String {
            return PrefsStore.getString("flutter.hmas_token")
        }

        /**
         * 获取用户信息，并附带当前用户token
         */
        fun getUserInfo(): String {
            // An empty stored value is returned as it is; otherwise the stored text must be valid
            // JSON, or the JSONObject constructor throws.
            var userInfo = PrefsStore.getString("flutter.hmas_userInfo")
            var userInfoJson = org.json.JSONObject()
            // The same token is added under two key names.
            if (!userInfo.isNullOrEmpty()) {
                userInfoJson = org.json.JSONObject(userInfo)
                val token = getUserToken()
                userInfoJson.put("Member-User-Authorization", token)
                userInfoJson.put("userTokenKey", token)
                userInfo = userInfoJson.toString()
            }
            return userInfo
        }


        /**
         * Reads the whole file into memory and encodes it as base64; any error is printed and
         * gives "".
         */
        fun encodeFileToBase64(
            imagePath: String
        ): String {
            return try {
                val file = File(imagePath)
                val fis = FileInputStream(file)
                // The buffer is sized from the file length before a single read fills it.
                val bytes = ByteArray(file.length().toInt())
                fis.read(bytes)
                fis.close()
                // Base64.DEFAULT breaks the output into lines, so the text holds newline
                // characters.
                Base64.encodeToString(bytes, Base64.DEFAULT)
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        }

        fun addCalendarEventSimple(
            context: Context,
            title: String,
            desc: String,
            startTime: String
        ): Boolean {
            // Without a calendar provider, every calendar helper answers false and writes nothing.
            val calendar = CalendarProvider.get() ?: return false
            return calendar.addSimpleEvent(
                context,
                title,
                desc,
                startTime
            )
        }

        fun addCalendarEvent(
            context: Context,
            title: String,
            desc: String,
            userName: String,
            startTime: String,
            endTime: String
        ): Boolean {
            // Bundles the fields into a CalendarEvent and answers with the provider's result.
            val calendar = CalendarProvider.get() ?: return false
            return calendar.addEvent(
                context,
                CalendarEvent(
                    title,
                    desc,
                    userName,
                    startTime,
                    endTime
                )
            )
        }

        fun addReminder(
            context: Context,
            title: String,
            desc: String,
            userName: String,
            startTime: String,
            endTime: String
        ): Boolean {
            // Same fields as addCalendarEvent, but the event is added as a reminder.
            val calendar = CalendarProvider.get() ?: return false
            return calendar.addReminder(
                context,
                CalendarEvent(
                    title,
                    desc,
                    userName,
                    startTime,
                    endTime
                )
            )
        }

        /**
         * Uses the same channel method name as sendNewWebParams.
         */
        fun reportAudioAction(arguments: String, success: (Any?) -> Unit) {
            LogUtil.debug(
                "CommonMethods",
                "audioActionReport"
            )

            MethodChannelRegistry.invokeMethod("audioActionReport", arguments, success)
        }

        fun checkPermissionWithRequest(
            context: Context,
            operate: String,
            permissionResult: (Boolean) -> Unit,
        ) {
            // Answers true at once when every required permission is held. Otherwise only operate
            // "0" asks the user; any other value, such as "1", answers false without asking.
            if (!PrivacyConfig.hasPermissions(context, PrivacyConfig.requiredPermissions())) {


                // Any operate value other than "0" ends the flow without asking the system.
                if (operate != "0") {
                    permissionResult(false)
                    return
                } else {
                    PermissionRequester.request(context, PrivacyConfig.requiredPermissions()) { granted ->
                        permissionResult(granted)
                    }
                }
            } else {
                permissionResult(true)
            }

        }

        /**
         * Returns cached config text for the sign when it is present, and otherwise reads
         * configs/sign.json from the assets and caches it; a missing asset throws IOException.
         */
        @Throws(IOException::class)
        fun readConfigFromAssets(sign: String): String {
            val configCenter = ConfigCenter.instance
            // An empty cached string counts as not cached, so the asset is read again.
            if (!TextUtils.isEmpty(configCenter.configs[sign])) {
                LogUtil.debug(
                    "CommonMethods",
                    "readConfigsFromAssets--------------->从缓存中读取"
                )
                return configCenter.configs[sign]!!
            }
            LogUtil.debug(
                "CommonMethods",
                "readConfigsFromAssets--------------->从assets中读取"
            )

            // use closes the reader on both return and exception.
            BufferedReader(
                InputStreamReader(
                    BaseApplication.instance()
                        .resources.assets.open("configs" + File.separator + sign + ".json")
                )
            ).use { reader ->
                val result = StringBuilder()
                while (true) {
                    val line = reader.readLine() ?: break
                    // readLine strips line breaks, so the lines are joined with none; this keeps
                    // JSON valid, for example "a" then "b" becomes "ab".
                    result.append(line)
                }
                // The text is cached before it is returned, so the next call for this sign reads
                // from the cache.
                ConfigCenter.instance.configs[sign] = result.toString()
                return result.toString()
            }

        }
    }
}
