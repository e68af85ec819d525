/*
 * Maps a page transition name to the enter and exit animation resources of a page that opens or
 * closes. Parsing never fails: a name that matches no constant falls back to tab or none.
 */
package unnamed

import com.zenbefen.android.lib_architecture.R

/** How a page comes in: as a tab, floating up, pushed, or with no animation. */
enum class TransitionConfig {
    /**
     * The constant names are lowercase because parse compares them with the incoming name exactly,
     * case included.
     */
    tab, presentFloat, push, none;

    companion object {
        /** The transition of this name; an unknown one is [tab] for a tab page, else [none]. */
        fun parse(name: String?, isTab: Boolean): TransitionConfig =
            values().firstOrNull { it.name == name } ?: if (isTab) tab else none

        /**
         * The animations of a page opening (or, where [opening] is false, closing) with the
         * transition of this name: "enterAnim" and "exitAnim", 0 for none.
         */
        fun getAnimations(name: String?, opening: Boolean): Map<String, Int> {
            // Parsing with isTab false makes an unknown name or tab give none, so both animations
            // are 0.
            val (enter, exit) = when (parse(name, false)) {
                // Opening animates only the incoming page and closing only the outgoing one. For
                // example, closing a push gives enterAnim 0 and exitAnim push_out.
                push -> if (opening) R.anim.push_in to 0 else 0 to R.anim.push_out
                presentFloat -> if (opening) R.anim.float_in to 0 else 0 to R.anim.float_out
                else -> 0 to 0
            }
            return mapOf("enterAnim" to enter, "exitAnim" to exit)
        }
    }
}

typealias PageTransition = TransitionConfig
