/*
 * One shared holder keeps a single result listener: setting one replaces the previous caller's,
 * and finish(null) leaves nobody waiting.
 */
package unnamed

/** The caller waiting for the result of the QR scan in progress. */
class ScanCallbackHolder private constructor() {
    var listener: ((String) -> Unit)? = null

    fun setResultCallback(listener: (String) -> Unit) {
        this.listener = listener
    }

    companion object {
        val instance = ScanCallbackHolder()

        /** Ends the scan a caller waited for: its result went out, and [next] waits now (none: null). */
        fun finish(next: ((String) -> Unit)?) {
            instance.listener = next
        }
    }
}

typealias QrScanner = ScanCallbackHolder
typealias ScanResultHelper = ScanCallbackHolder
