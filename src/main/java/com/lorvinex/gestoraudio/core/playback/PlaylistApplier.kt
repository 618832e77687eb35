/*
 * Passes each emitted list of playable rows unchanged to the service's applyPlaylist, suspending
 * until that call returns.
 */
package com.lorvinex.gestoraudio.core.playback

import com.lorvinex.gestoraudio.core.database.model.PlayableRow
import kotlinx.coroutines.flow.FlowCollector

internal class PlaylistApplier(
    private val service: AudioPlayerService,
) : FlowCollector<List<PlayableRow>> {
    override suspend fun emit(value: List<PlayableRow>) {
        service.applyPlaylist(value)
    }
}
