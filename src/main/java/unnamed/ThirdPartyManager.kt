package unnamed

/**
 * The parameters the main config gives each third-party platform ("QQ", "WeChat", "weibo",
 * "Geyan"), by name.
 */
object ThirdPartyManager {
    val platformParams: MutableMap<String, Map<String, String?>> = LinkedHashMap()

    fun registerThirdParty(name: String, params: Map<String, String?>) {
        platformParams[name] = params
    }
}
