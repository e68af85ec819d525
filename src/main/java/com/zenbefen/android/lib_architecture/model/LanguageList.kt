/*
 * Immutable record of a language's name, sign, id and common sign.
 */
package com.zenbefen.android.lib_architecture.model

data class LanguageList(
    val name: String,
    val sign: String,
    val id: Int,
    val commonSign: String
)
