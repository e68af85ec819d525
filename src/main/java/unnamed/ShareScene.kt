/*
 * Names share targets together with their platform brand and parses names sent by the pages,
 * ignoring case; it also remembers the target of the share in progress.
 */
package unnamed

/**
 * Where a share goes: a chat or the timeline of WeChat, QQ or its space, Weibo; with the platform
 * (brand) each belongs to. The pages name them as "WeChat", "Friends", "QQ", "QZone", "Weibo".
 */
enum class ShareScene(val brand: String) {
    WeChat("WeChat"),
    Friends("WeChat"),
    QQ("QQ"),
    QZone("QQ"),
    Weibo("weibo");

    companion object {
        /** The scene the share in progress goes to. */
        var current: ShareScene? = null
            private set

        /**
         * Matches enum names ignoring case, so "qzone" gives QZone; null or an unknown name gives
         * null.
         */
        fun fromString(name: String?): ShareScene? = values().firstOrNull { it.name.equals(name, ignoreCase = true) }

        /** The scene of this name; a chat of WeChat where the name is none of them. */
        fun from(name: String?): ShareScene = fromString(name) ?: WeChat

        fun getBrand(scene: ShareScene): String = scene.brand

        fun setShareType(name: String?) {
            // An unknown name clears the current scene rather than keeping the old one.
            current = fromString(name)
        }
    }
}

typealias ShareType = ShareScene
typealias SharePlatform = ShareScene

/** What a share sends. */
enum class ShareContentType {
    Web, Image, Text;

    companion object {
        /**
         * Unknown or null names fall back to Web: "IMAGE" gives Image, and "video" gives Web.
         */
        fun fromString(name: String?): ShareContentType = values().firstOrNull { it.name.equals(name, ignoreCase = true) } ?: Web

        fun from(name: String?) = fromString(name)
    }
}
