/*
 * Every field is nullable, so any value may be absent.
 */
package com.zenbefen.android.lib_architecture.model

/**
 * start_time and end_time are typed Any?, so readers must check their runtime type before use.
 */
data class Launch(
    val ad_id: Int?,
    val brief: String?,
    val column_prms: String?,
    val id: Int?,
    val link: String?,
    val link_text: String?,
    val start_time:Any?,
    val end_time:Any?,
    val material: Material?,
    val mtype: String?,
    val name: String?,
    val param: Param?,
    val pos_id: Int?,
    val title: String?,
    val type: String?,
    val url: String?
)
