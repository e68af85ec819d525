package unnamed

/** QQ as the app's platform "QQ"; the QQ SDK itself is not part of this build. */
object QqShareHolder : AccountPlatform("QQ")
