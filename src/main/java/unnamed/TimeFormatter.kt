/*
 * Formats millisecond play times, and stores the screen size given by its setters.
 */
package unnamed

import java.util.Locale

/**
 * Play times as the players show them, and the screen size the detail page measured.
 */
object TimeFormatter {
    private var screenWidth = 0
    private var screenHeight = 0

    /** "mm:ss", or "h:mm:ss" from an hour on, for a time in milliseconds. */
    fun format(millis: Long): String {
        // Truncates to whole seconds: 3,725,000 ms is 1 h, 2 m and 5 s, giving "1:02:05", while
        // 65,000 ms gives "01:05".
        val seconds = millis / 1000
        val h = seconds / 3600
        val m = seconds / 60 % 60
        val s = seconds % 60
        return if (h > 0) String.format(Locale.US, "%d:%02d:%02d", h, m, s) else String.format(Locale.US, "%02d:%02d", m, s)
    }

    fun setScreenWidth(width: Int) {
        screenWidth = width
    }

    fun setScreenHeight(height: Int) {
        screenHeight = height
    }
}
