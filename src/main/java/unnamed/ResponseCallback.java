/*
 * Only onResponse needs implementing: deliver and onResult are aliases that forward the same
 * string to it.
 */
package unnamed;

/** The answer to a bridge message: the page's to a native call, or the native side's to a page's call. */
public interface ResponseCallback {
    void onResponse(String data);

    default void deliver(String data) {
        onResponse(data);
    }

    default void onResult(String data) {
        onResponse(data);
    }
}
