package unnamed;

import android.content.Context;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The addresses of the page bridge: "javascript:WebViewJavascriptBridge.&lt;function&gt;();" calls
 * the page, whose answer comes as "yy://return/&lt;function&gt;/&lt;data&gt;".
 */
public final class BridgeUtils {
    private static final String RETURN = "yy://return/";
    private static final String CALL = "javascript:WebViewJavascriptBridge.";

    private BridgeUtils() {
    }

    /** The function a javascript: call names, which its answer comes back under. */
    public static String extractJsCallbackKey(String jsUrl) {
        // For "javascript:WebViewJavascriptBridge._fetchQueue();" the remainder is
        // "_fetchQueue();" and the key is "_fetchQueue". Without a '(' indexOf gives -1 and
        // substring throws.
        String function = jsUrl.substring(CALL.length());
        return function.substring(0, function.indexOf('('));
    }

    /** The function an answer is for. */
    public static String extractCallbackKey(String url) {
        String rest = url.substring(RETURN.length());
        int slash = rest.indexOf('/');
        return slash < 0 ? rest : rest.substring(0, slash);
    }

    /** The data of an answer. */
    public static String extractResponseData(String url) {
        String rest = url.substring(RETURN.length());
        int slash = rest.indexOf('/');
        // Only the first slash splits, so slashes inside the data are kept; with no slash there is
        // no data and the result is null.
        return slash < 0 ? null : rest.substring(slash + 1);
    }

    /** Runs the bridge's script (an asset) in the web view's page. */
    public static void injectBridgeJs(Context context, WebView webView, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            // Loading the script as a javascript: URL runs it in the page that is currently
            // loaded.
            webView.loadUrl("javascript:" + new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            // On a read failure the error is only logged, and the page gets no bridge script.
            Logger.INSTANCE.error("BridgeUtils", e);
        }
    }
}
