package unnamed

/** An item that a player can list: a program, or one of its children. */
interface MediaItem

/** What a program's stream needs to be played. */
class StreamInfo
