package unnamed

/**
 * Adds to ResultBase a way to read a PayResult, which may be null.
 */
interface ResultSource : ResultBase {
    fun getResult(): PayResult?
}
