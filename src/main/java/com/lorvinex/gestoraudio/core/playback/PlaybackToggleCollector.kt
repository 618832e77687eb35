package com.lorvinex.gestoraudio.core.playback

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

/** Aplica o play/pause escolhido pelo usuário ao reprodutor de áudio. */
internal class PlaybackToggleCollector(
    private val primeira: Ref.BooleanRef,
    private val service: AudioPlayerService,
) : FlowCollector<Boolean> {
    /**
     * A first emission that is not a pause returns early and skips the forced republish.
     */
    override suspend fun emit(pausado: Boolean) {
        // The flag lives in a shared Ref, so only the very first value is special.
        if (primeira.element) {
            primeira.element = false
            // Na primeira emissão, só uma pausa exige ação.
            if (!pausado) return
        }
        if (pausado) {
            service.logger.log("playback", "Programação pausada pelo usuário.")
            service.player.pause()
        } else if (service.player.mediaItemCount > 0) {
            service.logger.log("playback", "Programação retomada pelo usuário.")
            service.player.prepare()
            service.playIfOpen()
        }
        // Republica o estado atual de forma forçada.
        service.publishNowPlaying(true)
    }
}
