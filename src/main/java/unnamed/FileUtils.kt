/*
 * Static helpers on the FileUtils companion for decoding images downsampled toward 480x800,
 * Base64-encoding files and thumbnails, copying assets and drawables to disk, saving bitmaps to
 * app storage and the media store, reading a strings.xml asset into JSON, extracting zip archives
 * and joining paths. Bitmap writes funnel through saveBitmapToFile, which saveBitmapToAlbum and
 * saveDrawableToFile reuse, and directory creation goes through createDirectory. Several helpers
 * report failure by returning false or an empty string, or by printing the stack trace.
 * loadStringsFromAssets instead lets IO, JSON and XML parser exceptions propagate.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import android.util.Xml
import androidx.core.content.res.ResourcesCompat
import com.zenbefen.android.lib_base.R
import org.json.JSONException
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

class FileUtils {
    companion object {
        /**
         * Returns the companion itself, so FileUtils.utils.x and FileUtils.x reach the same
         * helper.
         */
        val utils get() = this


        /**
         * Reads the bounds already decoded into options and returns the smaller of the rounded
         * height and width ratios, or 1 when the image already fits. Example: 3000x4000 against
         * 480x800 gives a width ratio of round(6.25)=6 and a height ratio of 5, so 5. If one side
         * is under half its bound, its ratio rounds to 0 and 0 is returned; BitmapFactory treats
         * values below 1 as 1.
         */
        fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
            val height = options.outHeight
            val width = options.outWidth
            var inSampleSize = 1

            if (height > reqHeight || width > reqWidth) {
                val heightRatio = Math.round(height.toFloat() / reqHeight.toFloat())
                val widthRatio = Math.round(width.toFloat() / reqWidth.toFloat())

                // Taking the smaller ratio keeps both decoded sides at or above roughly the
                // requested size instead of shrinking one below it.
                inSampleSize = if (heightRatio < widthRatio) heightRatio else widthRatio
            }
            return inSampleSize
        }

        /**
         * Creates the directory and any missing parents, but only when nothing exists at the path;
         * an existing file with that name is left unchanged.
         */
        fun createDirectory(path: String) {
            val file = File(path)
            if (!file.exists()) {
                file.mkdirs()
            }
        }

        /**
         * Returns a Base64-encoded PNG of the image downsampled by decodeSampledBitmap, or of a
         * full-screen video frame when the path does not decode as an image.
         */
        fun getThumbnailBase64(path: String): String {
            var path = path
            if (path.startsWith("file:///")) {
                path = path.split("///".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]
            }
            val baos = ByteArrayOutputStream()
            val image = decodeSampledBitmap(path) ?: ThumbnailUtils.createVideoThumbnail(
                path,
                MediaStore.Video.Thumbnails.FULL_SCREEN_KIND
            )

            // image is non-null only if one of the two decoders succeeded; otherwise the !! throws
            // a NullPointerException. PNG is lossless, so the quality of 100 has no effect.
            image!!.compress(Bitmap.CompressFormat.PNG, 100, baos)
            return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
        }

        fun fileExists(absolutePath: String): Boolean {
            val file = File(absolutePath)
            return file.exists()
        }

        /**
         * Decodes in two passes. The first pass, with inJustDecodeBounds set, only fills outWidth
         * and outHeight. The second pass decodes pixels using the sample size computed from them.
         * The result is null when the file cannot be decoded.
         */
        fun decodeSampledBitmap(filePath: String): Bitmap? {
            val reqWidth = 480
            val reqHeight = 800
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(filePath, options)


            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)


            // Must be cleared before the second decode, or that call would again fill bounds only
            // and return null.
            options.inJustDecodeBounds = false
            return BitmapFactory.decodeFile(filePath, options)
        }

        /**
         * Reads the whole file into one array sized by file.length() and returns it
         * Base64-encoded. The result is an empty string for a null or empty path, a missing file
         * or an IOException.
         */
        fun fileToBase64(filepath: String?): String {
            var base64File = ""
            if (filepath != null && filepath.isNotEmpty()) {
                val file = File(filepath)
                if (file.exists()) {

                    var fis: FileInputStream? = null
                    try {
                        var fileLength = file.length()
                        fileLength = file.length()
                        val byteFile = ByteArray(fileLength.toInt())
                        val times = fileLength.toString()
                        fis = FileInputStream(file)

                        fis!!.read(byteFile)
                        base64File = Base64.encodeToString(byteFile, Base64.DEFAULT)

                    } catch (e: IOException) {
                        e.printStackTrace()

                    } finally {

                        try {
                            // Closed in finally so the stream is released even when read throws; a
                            // close failure is only printed.
                            fis?.close()
                        } catch (e: IOException) {
                            e.printStackTrace()

                        }

                    }
                }
            }
            return base64File
        }

        /**
         * Parses assets/multilingual/<path>/strings.xml into a JSONObject that maps each string
         * element's name attribute to its text.
         */
        @Throws(IOException::class, JSONException::class, XmlPullParserException::class)
        fun loadStringsFromAssets(
            context: Context,
            path: String = "values"
        ): JSONObject {
            // assets/multilingual 下按语言目录存放 strings.xml，默认目录为 values
            context.assets.open("multilingual/$path/strings.xml").use { inputStream ->
                val parser = Xml.newPullParser()
                //不使用名称空间
                parser.setFeature(
                    XmlPullParser.FEATURE_PROCESS_NAMESPACES,
                    false
                )

                parser.setInput(inputStream, null)

                var json = JSONObject()
                var key = ""
                var text = ""
                var eventType = parser.eventType
                // START_TAG of a string element records the key, every TEXT event overwrites text,
                // and END_TAG of string stores the pair. key and text persist across elements, so
                // an empty string element takes the whitespace text that preceded it. A duplicate
                // name overwrites the earlier value in the JSONObject.
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    when (eventType) {
                        XmlPullParser.START_TAG -> {
                            if (parser.name == "string") {
                                key = parser.getAttributeValue(null, "name")
                            }
                        }
                        XmlPullParser.TEXT -> {
                            text = parser.text
                        }
                        XmlPullParser.END_TAG -> {
                            when (parser.name) {
                                "string" -> json.put(key, text)
                            }
                        }
                    }

                    eventType = parser.next()
                }

                // Returning from inside use still closes the asset stream.
                return json
            }
        }

        /**
         * Copies an asset to path/fileName in 1 KB chunks after ensuring the directory exists,
         * overwriting any existing file. It returns false and logs on any exception, including a
         * missing asset.
         */
        fun copyAssetToFile(context: Context, assetName: String, path: String, fileName: String): Boolean {
            createDirectory(path)
            try {
                val assetManager: AssetManager = context.assets
                val inputStream = assetManager.open(assetName)
                inputStream.use { input ->
                    FileOutputStream("${path}${File.separator}${fileName}").use { output ->
                        val buffer = ByteArray(1024)
                        // read returns -1 at the end of the asset, which ends the copy; count may
                        // be below 1024 for the last chunk, so only count bytes are written.
                        var count = input.read(buffer)
                        while (count != -1) {
                            output.write(buffer, 0, count)
                            count = input.read(buffer)
                        }
                    }
                }
            } catch (ex: Exception) {
                LogUtil.logException("FileUtil", ex)
                return false
            }
            return true
        }

        /**
         * Writes the bitmap as PNG to newPath, creating the file first if it is absent.
         * createNewFile runs outside the try, so a missing parent directory throws an IOException
         * to the caller instead of returning false. The returned value only reflects whether
         * opening or writing threw.
         */
        fun saveBitmapToFile(
            bitmap: Bitmap,
            newPath: String
        ): Boolean {
            val file = File(newPath)
            file.takeIf { !it.exists() }
                ?.run { createNewFile() }

            try {
                val fos = FileOutputStream(newPath)
                fos.use {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                }
            } catch (ex: Exception) {
                return false
            }
            return true
        }

        /**
         * Saves the bitmap as <millis>.png under the app's external Pictures directory, inserts
         * that file into MediaStore, and reports the combined outcome through the callback and an
         * optional toast. It then broadcasts a media scan of the path, even after a failure. If
         * that directory is unavailable, it returns at once without calling the callback.
         */
        fun saveBitmapToAlbum(context: Context,
                              bitmap: Bitmap,
                              isToast: Boolean = true,
                              callback: ((Boolean)-> Unit)? = null) {
            //保存到自己的文件夹
            val path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: return
            val filename = "${System.currentTimeMillis()}.png"
            val savedImagePath = "${path.absolutePath}/$filename"
            //保存bitmap到应用目录中
            val saved = saveBitmapToFile(bitmap, savedImagePath)
            //保存到媒体库
            try {
                // The callback and toast report the file and the MediaStore insert together.
                if (MediaStore.Images.Media.insertImage(context.contentResolver, savedImagePath, filename, null) == null || !saved) {
                    // Throwing sends both failure kinds into the catch, so the callback and toast
                    // fire exactly once, with false.
                    throw IOException("$savedImagePath is not saved")
                }
                callback?.invoke(true)
                if (isToast) {
                    ToastUtils.show(R.string.hmas_successfully_saved_to_album)
                }
            } catch (e: Exception) {
                callback?.invoke(false)
                if (isToast) {
                    ToastUtils.show(R.string.hmas_save_failure)
                }
                e.printStackTrace()
            }
            //刷新
            context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(savedImagePath))))
        }

        /**
         * Resolves the drawable, takes its bitmap and saves it as PNG at path/fileName, returning
         * false for resource id 0 or a failed save. The do/while(false) body runs once and always
         * returns from inside. A drawable that is not a BitmapDrawable makes the cast throw
         * instead of returning false.
         */
        fun saveDrawableToFile(context: Context,
                               resourceId: Int,
                               path: String,
                               fileName: String): Boolean {
            createDirectory(path)
            var bitmap: Bitmap
            do {
                val resources = context.resources
                // getIdentifier returns 0 for an unknown name, so an unmatched name from
                // saveDrawableByNameToFile ends here with false.
                if (resourceId == 0) return false
                val drawable = ResourcesCompat.getDrawable(resources, resourceId, null)
                bitmap = (drawable as BitmapDrawable).bitmap
                val filePath = "$path${File.separator}$fileName"
                if (!saveBitmapToFile(bitmap, filePath)) return false
                return true
            } while (false)
        }

        /**
         * Looks the name up among this package's drawable resources and delegates to
         * saveDrawableToFile.
         */
        fun saveDrawableByNameToFile(context: Context,
                                     resourceName: String,
                                     path: String,
                                     fileName: String): Boolean {
            val resourceId = context.resources.getIdentifier(
                resourceName,
                "drawable",
                context.packageName)
            return saveDrawableToFile(context, resourceId, path, fileName)
        }

        /**
         * Extracts every entry of zipFile under targetDir, creating the target and parent folders
         * as needed. An error on one entry is printed and the loop moves on. A failure opening the
         * archive is printed and ends the call.
         */
        fun unzipFile(zipFile: String, targetDir: String) {
            val BUFFER = 4096
            var dir = targetDir // Output target directory
            try {
                // The run block yields dir itself, so dir keeps the original string and only the
                // directory creation matters.
                dir = File(dir).run {
                    if (!exists()) {
                        setWritable(true, false)
                        mkdirs()
                    }
                    dir
                }
                val fis = FileInputStream(zipFile)

                val zis = ZipInputStream(BufferedInputStream(fis))
                var entry: ZipEntry? = null

                try {
                    // The lambda assigns the next entry and returns it, so the loop ends when
                    // nextEntry returns null after the last entry.
                    while ({ entry = zis.nextEntry; entry }() != null) {
                        try {
                            Log.i("Unzip: ", "=" + entry)
                            val data = ByteArray(BUFFER)

                            // Write the file to the disk
                            val fileName = entry!!.name
                            // An entry named ../x resolves outside dir and is skipped by the check
                            // below. Appending File.separator to the prefix also rejects a sibling
                            // such as /out2/x when the target is /out.
                            val newFile = File(dir + File.separator + fileName)
                            // Skip entries that would land outside the target directory
                            if (!newFile.canonicalPath.startsWith(File(dir).canonicalPath + File.separator)) {
                                continue
                            }
                            // Directory entries only need the folder itself
                            if (entry!!.isDirectory) {
                                newFile.mkdirs()
                                continue
                            }
                            // Parents are created here because an entry may appear without a
                            // preceding directory entry for its folder.
                            val newDir = File(newFile.parent)
                            if (!newDir.exists()) {
                                newDir.mkdirs()
                            }

                            val fos = FileOutputStream(newFile)
                            try {
                                // zis.read returns -1 at the end of the current entry, not of the
                                // archive, so this loop copies exactly one entry.
                                var count = zis.read(data, 0, BUFFER)
                                while (count != -1) {
                                    fos.write(data, 0, count)
                                    count = zis.read(data, 0, BUFFER)
                                }
                                fos.flush()
                            } finally {
                                fos.close()
                            }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }
                } finally {
                    // Closing zis also closes the buffered and file streams it wraps.
                    zis.close()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        /**
         * Adds File.separator only when the directory lacks a trailing slash, so ("/a/", "b") and
         * ("/a", "b") both give /a/b.
         */
        fun joinPath(absoluteDirPath: String, fileName: String): String =
            "$absoluteDirPath${if (absoluteDirPath.endsWith("/")) "" else File.separator}$fileName"

    }
}

/**
 * Both aliases name the same class, so calls through FileUtil, FileUtilsHolder or FileUtils reach
 * one companion.
 */
typealias FileUtil = FileUtils

typealias FileUtilsHolder = FileUtils
