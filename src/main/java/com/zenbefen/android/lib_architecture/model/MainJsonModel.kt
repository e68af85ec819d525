package com.zenbefen.android.lib_architecture.model

/** The bundled main config: app info, API entries, tab bar, privacy policy, icons, languages. */
data class MainJsonModel(
    val basicInfo: BasicInfo? = null,
    /** The API entries by name (init, advert, homeAD, dynamicConfig, newsDetail, …), each an [Api]. */
    val api: Any? = null,
    val tabbar: Tabbar = Tabbar(),
    val privacyPolicy: String? = null,
    val pageFloatingView: List<pageFloatingItem>? = null,
    val alternateIcons: List<AlternateIcon>? = null,
    val multilingual: Multilingual? = null,
)

data class BasicInfo(
    val appId: String = "",
    val appSecret: String = "",
    val companyId: Any? = null,
    val appVersion: String = "",
    val buildNumber: String = "",
    val configVersion: String = "",
    val buildType: String = "",
    val newsInfoVersion: String = "",
)

/** An alternate launcher icon and the time (seconds) it shows in. */
data class AlternateIcon(
    val sign: String = "",
    val startTime: String = "0",
    val endTime: String = "0",
)

data class Multilingual(
    val followSystem: Any? = null,
    val defaultLanguageSign: String? = null,
    val languageList: List<LanguageList>? = null,
)
