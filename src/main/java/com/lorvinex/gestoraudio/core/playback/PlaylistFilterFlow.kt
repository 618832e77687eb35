package com.lorvinex.gestoraudio.core.playback

import com.lorvinex.gestoraudio.core.database.model.PlayableRow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Remove entradas cujo arquivo não existe no disco, marca-as como corrompidas e agenda re-sync. */
internal class PlaylistFilterFlow(
    private val upstream: Flow<List<PlayableRow>>,
    private val service: AudioPlayerService,
) : Flow<List<PlayableRow>> {
    override suspend fun collect(collector: FlowCollector<List<PlayableRow>>) {
        // Each collect call wraps its own collector and collects upstream again, once per
        // collector.
        upstream.collect(PlaylistFilterCollector(collector, service))
    }
}
