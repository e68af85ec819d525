/*
 * Reads the user info JSON that the Flutter side stores, and wraps it anew each time the property
 * is read. One shared instance serves all callers.
 */
package unnamed

/** The signed-in user's info, as the Flutter side stores it. */
class UserInfoDataModelManager private constructor() {
    class UserInfoModel(private val json: String) {
        fun getJsonString() = json
    }

    val userInfoModel: UserInfoModel?
        get() = PreferenceStore.getString("flutter.hmas_userInfo").takeIf { it.isNotEmpty() }?.let { UserInfoModel(it) }

    companion object {
        private val instance = UserInfoDataModelManager()

        fun getInstance() = instance
    }
}

typealias UserInfoEditModelManager = UserInfoDataModelManager
