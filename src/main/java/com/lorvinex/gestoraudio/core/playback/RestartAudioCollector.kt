package com.lorvinex.gestoraudio.core.playback

import kotlinx.coroutines.flow.FlowCollector

/**
 * Reinício solicitado pelo painel: para o player, recupera o controle de
 * volume e, se houver programação, recomeça do item inicial.
 */
internal class RestartAudioCollector(
    private val service: AudioPlayerService,
) : FlowCollector<Unit> {
    override suspend fun emit(signal: Unit) {
        service.logger.log("playback", "Reinício do áudio solicitado pelo painel.")
        // Stop and volume recovery happen even with no items; playback restarts only when items
        // exist.
        service.player.stop()
        service.volumeController.recover("reinício do áudio solicitado")
        if (service.player.mediaItemCount > 0) {
            // Item 0 makes the restart begin at the first item, not the current one.
            service.player.seekToDefaultPosition(0)
            service.player.prepare()
            service.playIfOpen()
        }
    }
}
