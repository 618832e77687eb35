package com.lorvinex.gestoraudio.core.playback

import kotlinx.coroutines.flow.FlowCollector

/** Avisa o player de inserção manual que o volume base mudou. */
internal class VolumeStepCollectorTwo(
    private val service: AudioPlayerService,
) : FlowCollector<Int> {
    override suspend fun emit(nivel: Int) {
        // The level is ignored; with no manual player nothing happens.
        service.manualPlayer?.onBaseVolumeChanged()
    }
}
