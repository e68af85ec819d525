/*
 * Fills news HTML templates by plain text replacement and reads asset text. NewsRepository fetches
 * an article through DownloadManager and parses the answer text into a JSONObject before calling
 * onSuccess.
 */
package unnamed

import android.content.Context

/**
 * Builds a news page: the article's HTML (or a template of the news folder) with its placeholders
 * filled: {{hmas_attachments}} with the attachments' JSON, {{hmas_data}} with the article's JSON.
 */
object HtmlBuilder {
    /**
     * Attachments are replaced first, so any "{{hmas_data}}" inside the attachments JSON is
     * replaced as well; every occurrence of each placeholder is filled.
     */
    fun buildHtml(html: String, attachmentsJson: String, dataJson: String): String =
        html.replace("{{hmas_attachments}}", attachmentsJson).replace("{{hmas_data}}", dataJson)

    fun fillTemplate(html: String, attachmentsJson: String, dataJson: String) = buildHtml(html, attachmentsJson, dataJson)

    /** A text file of the app's assets. */
    fun readAsset(context: Context, path: String): String = context.assets.open(path).bufferedReader().use { it.readText() }
}

typealias TemplateUtil = HtmlBuilder

/** The news detail page's view model. */
class NewsDetailViewModel : BaseViewModel()

/** The articles of the config's newsDetail API. */
object NewsRepository {
    /** Asks the API for the article of this id; its JSON, or the error's message, comes on the main thread. */
    fun fetchContent(url: String, id: String, onSuccess: (org.json.JSONObject) -> Unit, onError: (String) -> Unit) =
        DownloadManager.request(url, "GET", mapOf("id" to id), { onSuccess(org.json.JSONObject(it)) }, { onError(it.toString()) })
}

/** An API entry of the main config, as Gson reads it. */
typealias ApiMap = Map<*, *>
