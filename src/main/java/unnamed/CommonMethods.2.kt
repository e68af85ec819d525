package unnamed

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.BitmapFactory
import com.blankj.utilcode.util.UtilsTransActivity
import com.bumptech.glide.Glide
import com.zenbefen.android.lib_architecture.model.ShareModel
import com.zenbefen.android.lib_base.R
import com.zenbefen.android.lib_base.base.BaseApplication
import java.io.File
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class CommonMethods {

    companion object {

        /**
         * The logged-in user model wins. The edit model is used only when there is no user model,
         * and an empty string when neither exists, which updateUserInfo treats as no user.
         */
        fun getUserInfoJson(): String {
            val userinfo = UserInfoDataModelManager.getInstance().userInfoModel
            val userEdit = UserInfoEditModelManager.getInstance().userInfoEditDataModel
            return if (userinfo == null) {
                userEdit?.getJsonString() ?: ""
            } else {
                userinfo.getJsonString()
            }
        }

        /**
         * Resumes with true when every permission is granted, and with false when at least one is
         * denied forever.
         */
        class PermissionResultCallback2(private val continuation: Continuation<Boolean>) : com.blankj.utilcode.util.d.g {
            override fun a(allGranted: Boolean, granted: MutableList<String>, deniedForever: MutableList<String>, denied: MutableList<String>) {
                if (allGranted) {
                    continuation.resume(true)
                } else if (!deniedForever.isNullOrEmpty()) {
                    com.blankj.utilcode.util.d.w()
                    continuation.resume(false)
                }
            }
        }

        /**
         * Shows a dialog on the passed activity and reports the choice through shouldRequest: true
         * on agree, false on cancel.
         */
        object PermissionRationaleHandler : com.blankj.utilcode.util.d.c {
            override fun a(activity: UtilsTransActivity, permissions: MutableList<String>, shouldRequest: com.blankj.utilcode.util.d.c.a) {
                AlertDialog.Builder(activity)
                    .setTitle(StringResolver.getString(R.string.hmas_permission_apply))
                    .setMessage(StringResolver.getString(R.string.hmas_apply_read_write_permissions_tip))
                    .setPositiveButton(StringResolver.getString(R.string.hmas_agree), PermissionAgreeListener(shouldRequest))
                    .setNegativeButton(StringResolver.getString(R.string.hmas_cancel), PermissionDenyListener(shouldRequest))
                    .show()
                return
            }

            class PermissionAgreeListener(private val shouldRequest: com.blankj.utilcode.util.d.c.a) : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    shouldRequest.a(true)
                }
            }

            class PermissionDenyListener(private val shouldRequest: com.blankj.utilcode.util.d.c.a) : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    shouldRequest.a(false)
                }
            }
        }

        /**
         * Wraps a lambda as a named (Boolean) -> Unit class; invoke forwards the flag unchanged.
         */
        class BooleanCallbackAdapter(private val callback: (Boolean) -> Unit) : (Boolean) -> Unit {
            override fun invoke(flag: Boolean) = callback(flag)
        }

        /**
         * Stores the downloaded file as a bitmap in holder. decodeFile returns null for an
         * undecodable file, so holder.bitmap can become null. Errors are only logged and leave
         * holder untouched.
         */
        class ConfigDownloadObserver(private val holder: BitmapHolder) : DownloadObserver<File> {
            override fun onNext(t: File) {
                Logger.log("ConfigCenter", "downloadWithUrl -- onNext")
                holder.bitmap = BitmapFactory.decodeFile(t.path)
            }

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
         * Reports either an "error:" string or a JSON object with audioDuration, Base64 audioData
         * and localPath, so callers must check the prefix before parsing.
         */
        class AudioRecordCallback(private val onResult: (String) -> Unit) : AudioRecorder.Listener {
            override fun onRecordFinished(filePath: String?) {
                if (filePath == null) {
                    onResult("error:请先录音")
                    return
                }
                val innerMap = HashMap<String, Any>()
                innerMap["audioDuration"] =
                    AudioRecorder.create(BaseApplication.instance).duration
                innerMap["audioData"] = encodeFileToBase64(filePath)
                innerMap["localPath"] = filePath
                val json = JsonUtils.toJson(innerMap)
                onResult.invoke(json)
            }

            override fun onRecordReset() {
            }
        }

        /**
         * The success flag is ignored: runTaskTrigger always runs, and it runs before onDone.
         */
        class ShareDoneCallback(private val onDone: () -> Unit) : (Boolean) -> Unit {
            override fun invoke(success: Boolean) {
                runTaskTrigger()
                onDone()
            }
        }

        /**
         * Builds a ShareModel from string params and passes it to callback. It can be invoked as a
         * plain () -> Unit.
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
                // The !! throws if no share type was resolved, before any image work starts.
                val shareType = model.shareType!!
                model.brand = ShareType.getBrand(shareType)
                val configCenter = ConfigCenter
                val fixedImage =
                    configCenter.getMainJsonModel()?.basicProperty?.takeIf {
                        it.hasKey("shareFixedImage")
                    }?.getProperty("shareFixedImage")?.asString() ?: ""
                // A configured fixed image replaces the per-share image for every content type
                // except Image.
                if (fixedImage.isNotEmpty() && model.contentType != ShareContentType.Image) {
                    val folder = configCenter.getCurrentConfigPath()
                    var imgPath = ""
                    // With folder "/data/cfg" and image "logo.png", the path is
                    // "/data/cfg/images/global/logo.png". Without a folder, the image is looked up
                    // by name through loadGlobalImage.
                    if (!folder.isNullOrEmpty()) {
                        imgPath = "${configCenter.getCurrentConfigPath()}${File.separator}images${File.separator}global${File.separator}${fixedImage}"
                    }
                    var bitmap = if (imgPath.isEmpty()) {
                        loadGlobalImage(fixedImage)
                    } else {
                        BitmapFactory.decodeFile(imgPath)
                    }
                    // Falls back to the app icon when the fixed image cannot be decoded.
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeResource(activity.resources, com.zenbefen.android.lib_architecture.R.mipmap.appicon)
                    }
                    model.thumbData = bitmap
                    model.shareImage = bitmap
                } else {
                    params["shareImageAbsPath"]?.let {
                        model.shareImageAbsPath = it
                        // The file is decoded twice, so shareImage and thumbData are separate
                        // bitmaps.
                        model.shareImage = BitmapFactory.decodeFile(it)
                        model.thumbData = BitmapFactory.decodeFile(it)
                    }
                    // shareImageType is required on this branch. The !! throws if it is missing,
                    // even when there is no URL.
                    val imageType = params["shareImageType"]!!
                    val url = model.shareImageURL
                    // An empty URL replaces any bitmap decoded from shareImageAbsPath with the app
                    // icon.
                    if (url.isNullOrEmpty()) {
                        val bm =BitmapFactory.decodeResource(activity.resources, com.zenbefen.android.lib_architecture.R.mipmap.appicon)
                        model.thumbData = bm
                        model.shareImage = bm
                    } else if (imageType == "networkURL") {
                        val bitmap = try {
                            if (url.startsWith("http")) {
                                // Fetches a 100x100 thumbnail. submit().get() blocks the calling
                                // thread, and Glide rejects it on the main thread.
                                val requestUrl = ActivityUtils.thumbnailUrl(url, 100, 100)
                                Glide.with(activity).asBitmap().load(requestUrl).submit().get()
                            } else {
                                BitmapUtils.loadBitmap(url)
                            }

                        } catch (e: Exception) {
                            // Any load failure falls back to the app icon.
                            BitmapFactory.decodeResource(activity.resources, com.zenbefen.android.lib_architecture.R.mipmap.appicon)
                        }

                        model.thumbData = bitmap
                        model.shareImage = bitmap
                    }
                }
                callback.invoke(model)
            }
        }

        class ShareSubmitAction(
            private val activity: Activity,
            private val onError: (Throwable) -> Unit,
            private val onDone: () -> Unit
        ) : (ShareModel) -> Unit {
            override fun invoke(shareModel: ShareModel) {
                doShare(shareModel)
            }

            /**
             * Only exceptions thrown synchronously by dispatchShare reach onError, and in that
             * case onDone is not called from here.
             */
            private fun doShare(shareModel: ShareModel) {
                try {
                    ActivityResultDispatcher.dispatchShare(activity, shareModel, ShareDoneCallback(onDone))
                } catch (e: Throwable) {
                    onError(e)
                }
            }
        }
    }
}
