/*
 * Maps the status-bar icon colour sent by the pages to its int code.
 */
package unnamed

/** The colour of the status bar's icons, as the pages send it. */
enum class StatusBarStyle(val value: Int) {
    BLACK(0),
    WHITE(1),
}
