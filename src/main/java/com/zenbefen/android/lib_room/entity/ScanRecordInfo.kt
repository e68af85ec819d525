package com.zenbefen.android.lib_room.entity

/** A scan result kept in the history: when it was scanned (ms), and what it read. */
data class ScanRecordInfo(
    val timestamp: Long,
    val content: String,
)
