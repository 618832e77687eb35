package com.lorvinex.gestoraudio.core.prefs

/** Uma trilha: id, título e duração. */
data class TrackItem(val id: Long, val title: String, val durationSec: Int)
