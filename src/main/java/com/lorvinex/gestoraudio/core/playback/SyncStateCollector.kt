package com.lorvinex.gestoraudio.core.playback

import com.lorvinex.gestoraudio.core.sync.SyncState
import kotlinx.coroutines.flow.FlowCollector

/** Repassa uma mudança de estado da sincronização ao coordenador de notificações. */
internal class SyncStateCollector(
    private val service: AudioPlayerService,
) : FlowCollector<SyncState> {
    override suspend fun emit(state: SyncState) {
        // Every state is forwarded as received, with no filtering of repeats.
        service.notifyCoordinator.onSyncState(state)
    }
}
