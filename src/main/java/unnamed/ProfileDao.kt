package unnamed

/**
 * The signed-in user's profile, as the Flutter side stores it: the values the request headers
 * carry.
 */
object ProfileDao {
    fun getUserToken(): String = PreferenceStore.getString("flutter.hmas_token")

    fun getUserInfoJson(): String = PreferenceStore.getString("flutter.hmas_userInfo")

    /** The common sign of the language in use: the saved one, else the config's default. */
    fun getCurrentCommonLanguageSign(): String {
        val multilingual = ConfigCenter.mainJson?.multilingual
        val sign = PreferenceStore.getString("flutter.hmas_savedCurrentLanguage")
            .ifEmpty { multilingual?.defaultLanguageSign ?: "" }
        return multilingual?.languageList?.firstOrNull { it.sign == sign }?.commonSign ?: ""
    }
}
