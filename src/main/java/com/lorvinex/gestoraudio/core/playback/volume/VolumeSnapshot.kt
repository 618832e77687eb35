/*
 * Holds the mixer's state, level, target and config, captured together by VolumeMixer.snapshot
 * under one lock.
 */
package com.lorvinex.gestoraudio.core.playback.volume

data class VolumeSnapshot(
    val state: VolumeState,
    val category: ContentCategory,
    val level: Float,
    val target: Float,
    val ramping: Boolean,
    val leaseActive: Boolean,
    val config: AudioVolumeConfig,
    val masterPercent: Int,
)
