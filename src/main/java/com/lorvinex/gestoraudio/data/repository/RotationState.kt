package com.lorvinex.gestoraudio.data.repository

import com.lorvinex.gestoraudio.core.playlist.RotationInterval
import com.lorvinex.gestoraudio.core.prefs.EnergyDay

/** Estado das Rotações. */
data class RotationState(
    val enabled: Boolean,
    val favoriteStyles: List<String>,
    val energy: List<EnergyDay>,
    val today: Int,
    val interval: String = "day",
    val intervals: List<RotationInterval> = emptyList(),
    val playlistIds: List<Long> = emptyList(),
)
