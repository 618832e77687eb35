package com.lorvinex.gestoraudio.core.settings

/** Estado del track que se está reproduciendo ahora. */
data class NowPlayingInfo(
    val mediaId: Long?,
    val title: String,
    val type: String,
    val playing: Boolean,
    val closed: Boolean,
    val scheduleItemId: Long? = null,
    /** Epoch ms cuando empezó a sonar este track. */
    val startedAtMs: Long = 0L,
    /** Artist opcional (si se conoce). */
    val artist: String = ""
)
