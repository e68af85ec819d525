/*
 * Models the init answer as nested classes whose defaults leave no part null when built without
 * arguments. Here is_update is an int flag, unlike VersionResult's string.
 */
package com.zenbefen.android.lib_architecture.model

/** The answer of the init API: which of news templates, configs and theme have an update. */
data class AppCheckConfigModel(
    val error_code: Int = 0,
    val result: AppCheckResult = AppCheckResult(),
)

/**
 * Each part defaults to a not-updated value: is_update 0 and empty strings.
 */
data class AppCheckResult(
    val news: News = News(),
    val configs: Configs = Configs(),
    val theme: ThemeUpdate = ThemeUpdate(),
)

data class News(
    val is_update: Int = 0,
    val download_url: String = "",
    val version: String = "",
)

data class Configs(
    val is_update: Int = 0,
    val config_url: String = "",
    val version: String = "",
)

data class ThemeUpdate(
    val is_update: Int = 0,
    val enable: Int = 0,
    val download_url: String = "",
)
