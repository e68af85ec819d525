/*
 * Lets Java callers reach the WebViewRegistry singleton under another name; it cannot be
 * instantiated.
 */
package unnamed;

/** The bridge handlers, as the bridge web view asks for them: those of the {@link WebViewRegistry}. */
public final class HandlerRegistry {
    private HandlerRegistry() {
    }

    public static WebViewRegistry getInstance() {
        return WebViewRegistry.getInstance();
    }
}
