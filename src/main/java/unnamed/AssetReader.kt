/*
 * Reads text from the app's assets through a context stored by init, which must run before any
 * other call because applicationContext is lateinit. readAsset returns the contents of one file.
 * readAssetDirectory turns a folder into a JSON object. loadAssetAsync chooses between the two,
 * converts the text and reports the result or the exception to the task's callback.
 */
package unnamed

import android.content.Context
import com.google.gson.Gson
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader

object AssetReader {

  lateinit var applicationContext: Context

  fun readAsset(relativePath: String): String {
    val stringBuilder = StringBuilder()
    applicationContext.apply {
      BufferedReader(InputStreamReader(resources.assets.open(relativePath)))
        .use {
          var line: String?
          do {
            line = it.readLine()
            if (line != null) {
              // Lines are appended without separators, so "a\nb" comes back as "ab".
              stringBuilder.append(line)
            }
          } while (line != null)
        }
    }
    return stringBuilder.toString()
  }

  fun <T> loadAssetAsync(request: DownloadRequest, response: DownloadTask<T>): Unit =
    response.callback().let { callback ->
      try {
        callback.onSuccess(
          response.converter().apply(
            if (applicationContext.resources.assets.list(request.path())?.isNotEmpty() == true) {
              // Load as dir
              readAssetDirectory(request.path())
            } else {
              // Load as file
              readAsset(request.path())
            }
          )
        )
      } catch (e: Exception) {
        // Any failure lands here, including a missing asset or a converter exception.
        callback.onError(e)
      }
    }

  fun readAssetDirectory(path: String): String {
    val assetsList = applicationContext.resources.assets.list(path) ?: return ""
    val result = HashMap<String, String>()
    assetsList.forEach { childAssetName ->
      val childAssetRelativePath = path + File.separator + childAssetName
      val childJson = readAsset(childAssetRelativePath)
      // The key is the text before the first dot, so "en.json" gives "en"; children that share
      // that prefix overwrite each other.
      val key = childAssetName.split(".").let {
        it[0]
      }
      result[key] = childJson
    }
    val gson = Gson()
    return gson.toJson(result)
  }

  fun init(context: Context) {
    applicationContext = context.applicationContext
  }
}
