package unnamed

/** Where a [DownloadManager] request reads from, besides the app's key-value store. */
enum class RequestSource { Network, File, Assets }
