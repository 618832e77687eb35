package com.lorvinex.gestoraudio.core.prefs

/** Uma inserção elegível. */
data class InsertionItem(
    val id: Long,
    val title: String,
    val type: String,
    val durationSec: Int,
    val source: String,
    val defaultLevel: InsertionLevel,
)
