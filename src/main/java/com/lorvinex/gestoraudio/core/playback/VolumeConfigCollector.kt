package com.lorvinex.gestoraudio.core.playback

import com.lorvinex.gestoraudio.core.playback.volume.AudioVolumeConfig
import kotlinx.coroutines.flow.FlowCollector

/** Avisa o player de inserção manual quando a configuração de volume muda. */
internal class VolumeConfigCollector(
    private val service: AudioPlayerService,
) : FlowCollector<AudioVolumeConfig> {
    override suspend fun emit(config: AudioVolumeConfig) {
        // The config is unused; any change triggers the same notification as a volume step.
        service.manualPlayer?.onBaseVolumeChanged()
    }
}
