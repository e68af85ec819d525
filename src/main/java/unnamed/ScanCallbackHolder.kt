package unnamed

/** The caller waiting for the result of the QR scan in progress. */
class ScanCallbackHolder private constructor() {
    var listener: ((String) -> Unit)? = null

    fun setResultCallback(listener: (String) -> Unit) {
        this.listener = listener
    }

    companion object {
        val instance = ScanCallbackHolder()
    }
}

typealias QrScanner = ScanCallbackHolder
