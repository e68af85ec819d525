package unnamed

/** Where a video player is in its playback. */
enum class PlayerState {
    STATE_NORMAL, STATE_PREPARING, STATE_PREPARED, STATE_PLAYING, STATE_PAUSE, STATE_AUTO_COMPLETE, STATE_ERROR
}

/** How a video player is shown: in its page, over the whole screen, or small. */
enum class ScreenMode { SCREEN_NORMAL, SCREEN_FULLSCREEN, SCREEN_TINY }

/** The player's top-left button: close the player, go back a page, or none. */
enum class BackStatus { CLOSE, BACK, HIDDEN }

/** The fullscreen video's size: a share of the screen, or all of it. */
enum class ScaleSize { SCALE_SIZE_100, SCALE_SIZE_75, SCALE_SIZE_50, SCALE_SIZE_FULL }
