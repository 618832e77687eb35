package com.lorvinex.gestoraudio.core.prefs

/** Mídia do cache manual. */
data class ManualEntry(
    val id: Long, val name: String, val type: String, val durationSec: Int,
    val playable: Boolean,
)
