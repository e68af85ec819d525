package unnamed

/** The permissions the app guides the user to, once per app version. */
enum class PermissionType { notification }
