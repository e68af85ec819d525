package unnamed

/** How a page comes in: as a tab, floating up, pushed, or with no animation. */
enum class TransitionConfig {
    tab, presentFloat, push, none;

    companion object {
        /** The transition of this name; an unknown one is [tab] for a tab page, else [none]. */
        fun parse(name: String?, isTab: Boolean): TransitionConfig =
            values().firstOrNull { it.name == name } ?: if (isTab) tab else none
    }
}

typealias PageTransition = TransitionConfig
