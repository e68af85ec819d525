/*
 * Models the bundled main config. Only tabbar has a non-null default, so every other part must be
 * null-checked. The untyped parts (api, basicProperty and fontList) are kept as parsed and read by
 * key.
 */
package com.zenbefen.android.lib_architecture.model

import com.google.gson.JsonObject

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
    /** The task keys the task-trigger API is told of (share: the key of a share). */
    val taskTrigger: TaskTrigger? = null,
    /** Free app settings by name (shareFixedImage, …). */
    val basicProperty: JsonObject? = null,
    /** Font file names by the keys the pages use. */
    val fontList: JsonObject? = null,
)

/**
 * share holds the key sent for a share task; it is null when the config has none.
 */
data class TaskTrigger(val share: String? = null)

/**
 * Every field defaults to an empty string, except companyId, which may be null.
 */
data class BasicInfo(
    val appId: String = "",
    val appName: String = "",
    val appSecret: String = "",
    val companyId: String? = null,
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

/**
 * followSystem is typed Any?, so whichever JSON type the config gives is kept, and its reader must
 * check the type.
 */
data class Multilingual(
    val followSystem: Any? = null,
    val defaultLanguageSign: String? = null,
    val languageList: List<LanguageList>? = null,
)
