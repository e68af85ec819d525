package unnamed

/**
 * Describes a playable program: a MediaItem with title, url, stream info, a live flag and optional
 * child items.
 */
interface ProgramInfo : MediaItem {

    /// 节目的标题
    val title: String?

    val url: String?

    /// 播放需要的流信息
    val stream: StreamInfo?

    val isLive: Boolean

    val children: MutableList<MediaItem>?


}
