package com.zenbefen.android.lib_architecture.model

/** The backend's dynamic config; isExamining 1 hides the tabs marked closeInAudit. */
data class DynamicConfigModel(
    val isExamining: Int = 0,
)
