/*
 * Reads values from PreferenceStore, files, assets or HTTP, and delivers each result to a task's
 * observer. execute picks the source: stored values and files are read on the calling thread.
 * Network calls run on a scheduler and deliver on the main thread. deliver always calls
 * onSubscribe and then either onSuccess and onComplete, or onError. The HTTP paths share call(),
 * which adds the provider's headers, decides the cache and encodes params as a form or a query. It
 * throws on non-2xx answers. The client is replaced once init sets up its disk cache.
 */
package unnamed

import android.content.Context
import com.zenbefen.android.lib_architecture.model.Api
import com.zenbefen.android.lib_architecture.model.VersionUpdateBean
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.IOException

/**
 * The app's data layer: the key-value store, files, assets and the network (with the common
 * headers of [CommonParamsProvider] on each request).
 */
object DownloadManager {
    interface CommonParamsProvider {
        fun getParams(): Map<String, String>
    }

    /**
     * With no provider, requests carry no common headers.
     */
    private var paramsProvider: CommonParamsProvider? = null

    /**
     * Calls made before init use this client, which has no cache.
     */
    private var client = OkHttpClient()

    /** Sets up the HTTP client with its cache in the app's cache folder. */
    fun init(context: Context) {
        // 10 * 1024 * 1024 = 10,485,760 bytes of disk cache. Each init call builds a new client.
        client = OkHttpClient.Builder().cache(Cache(File(context.cacheDir, "http"), 10L * 1024 * 1024)).build()
    }

    fun setCommonParamsProvider(provider: CommonParamsProvider) {
        paramsProvider = provider
    }

    /** Stores the request's value under its path. */
    fun save(request: DownloadRequest) = PreferenceStore.put(request.path, request.value)

    suspend fun <T> readValue(key: String, type: Class<T>, defaultValue: T): T = PreferenceStore.getValue(key, type, defaultValue)

    /**
     * Reads what the request names and hands it to the task's observer: a stored value (at once),
     * a file or an asset (at once), or a network answer (on the request's scheduler, answered on
     * the main thread).
     */
    fun <T> execute(request: DownloadRequest, task: DownloadTask<T>, source: RequestSource? = null) {
        when (source) {
            // No source means a stored value.
            null -> deliver(task) { readStored(request.path, task) }
            // The whole file is read as text on the calling thread; a missing file reaches
            // onError.
            RequestSource.File -> deliver(task) { task.converter().apply(File(request.path).readText()) }
            RequestSource.Assets -> AssetReader.loadAssetAsync(request, task)
            // The network read runs on the request's scheduler, or the io scheduler when none is
            // set.
            RequestSource.Network -> (request.scheduler ?: Schedulers.io()).scheduleDirect {
                val result = runCatching {
                    @Suppress("UNCHECKED_CAST")
                    call(request.path, request.method.name, request.value as? Map<String, Any?> ?: emptyMap(), request.cache && !request.ignoreETag).use { response ->
                        val transformer = task.transformer
                        // A transformer gets the raw body; without one the whole body is read as
                        // text and converted. use closes the response either way.
                        if (transformer != null) transformer.apply(DownloadResponse(response.body!!))
                        else task.converter().apply(response.body!!.string())
                    }
                }
                // The result is caught on the worker thread; getOrThrow rethrows inside deliver on
                // the main thread, so a failure reaches onError there.
                AndroidSchedulers.mainThread().scheduleDirect { deliver(task) { result.getOrThrow() } }
            }
        }
    }

    private fun <T> deliver(task: DownloadTask<T>, read: () -> T) {
        val observer = task.callback()
        // The observer's own calls run outside runCatching, so an exception from onSuccess is not
        // turned into onError.
        observer.onSubscribe()
        val result = runCatching(read)
        result.onSuccess {
            observer.onSuccess(it)
            observer.onComplete()
        }.onFailure { observer.onError(it) }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> readStored(key: String, task: DownloadTask<T>): T {
        // The fallback is the task's default, or "" for String, or null otherwise. A null read
        // with no fallback fails with NoSuchElementException naming the key.
        val fallback = (task.defaultValue ?: if (task.type == String::class.java) "" else null) as T?
        return PreferenceStore.getValue(key, task.type as Class<T?>, fallback) ?: throw NoSuchElementException(key)
    }

    /** Requests a URL and calls back on the main thread with the answer's text, or the error. */
    fun request(url: String, method: String, params: Map<String, Any?>, onSuccess: (String) -> Unit, onError: (Throwable) -> Unit) =
        requestAs(url, method, params, String::class.java, onSuccess, onError)

    /** As [request], with the answer parsed from JSON into a [type]. */
    fun <T> requestAs(
        url: String, method: String, params: Map<String, Any?>, type: Class<T>,
        onSuccess: (T) -> Unit, onError: (Throwable) -> Unit,
    ) {
        Schedulers.io().scheduleDirect {
            val result = runCatching {
                // This blocks the io thread. Parsing happens there too, so a bad body also reaches
                // onError.
                val text = requestSync(url, method, params)
                DownloadTask(type).converter().apply(text)
            }
            // Both callbacks run on the main thread.
            AndroidSchedulers.mainThread().scheduleDirect { result.fold(onSuccess, onError) }
        }
    }

    /** Asks the version API of the main config (api.checkVersion) whether a newer version is out. */
    fun checkVersion(onNext: (VersionUpdateBean) -> Unit, onError: (Throwable) -> Unit) {
        // A missing config, API entry or api field gives onError right away on the calling thread,
        // not the main thread.
        val api = ConfigCenter.mainJson?.api?.let { JsonUtils.getField(it, "checkVersion") }
            ?.let { JsonUtils.convert(it, Api::class.java).api }
            ?: return onError(IllegalStateException("the config names no checkVersion API"))
        // The method falls back to GET when the config gives none.
        requestAs(ActivityUtils.buildUrl(api.host, api.path), api.method ?: "GET", emptyMap(), VersionUpdateBean::class.java, onNext, onError)
    }

    /** Requests a URL on this thread and returns the answer's text; throws on a failed answer. */
    fun requestSync(url: String, method: String, params: Map<String, Any?>): String =
        call(url, method, params, false).use { it.body!!.string() }

    private fun call(url: String, method: String, params: Map<String, Any?>, cache: Boolean): Response {
        val builder = Request.Builder()
        // header replaces an earlier value of the same name.
        paramsProvider?.getParams()?.forEach { (name, value) -> builder.header(name, value) }
        if (!cache) builder.cacheControl(CacheControl.FORCE_NETWORK)
        if (method.equals("POST", ignoreCase = true)) {
            val form = FormBody.Builder()
            // Null params are sent as empty strings: {a=null, b=2} becomes a=&b=2.
            params.forEach { (name, value) -> form.add(name, value?.toString() ?: "") }
            builder.url(url).post(form.build())
        } else {
            // Every method other than POST sends params in the query; a malformed URL makes
            // toHttpUrl throw.
            val httpUrl = url.toHttpUrl().newBuilder()
            params.forEach { (name, value) -> httpUrl.addQueryParameter(name, value?.toString() ?: "") }
            builder.url(httpUrl.build())
        }
        val response = client.newCall(builder.build()).execute()
        if (!response.isSuccessful) {
            // A failed answer is closed before the throw, so callers get only successful
            // responses, and it is theirs to close.
            response.close()
            throw IOException("HTTP ${response.code} from $url")
        }
        return response
    }
}

typealias NetworkClient = DownloadManager
typealias FileDownloader = DownloadManager
typealias ApiRequest = DownloadManager
