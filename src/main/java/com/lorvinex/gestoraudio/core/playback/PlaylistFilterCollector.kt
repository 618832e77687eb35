/*
 * Splits each emitted list by whether each row's local file exists, marks missing media as
 * corrupted, logs a warning, requests a sync, then forwards only existing rows downstream.
 */
package com.lorvinex.gestoraudio.core.playback

import com.lorvinex.gestoraudio.core.database.model.PlayableRow
import com.lorvinex.gestoraudio.workers.WorkScheduler
import java.io.File
import kotlinx.coroutines.flow.FlowCollector

internal class PlaylistFilterCollector(
    private val downstream: FlowCollector<List<PlayableRow>>,
    private val service: AudioPlayerService,
) : FlowCollector<List<PlayableRow>> {
    override suspend fun emit(value: List<PlayableRow>) {
        val (ok, ausentes) = value.partition { File(it.localPath).exists() }
        if (ausentes.isNotEmpty()) {
            // distinct stops a media ID shared by several missing rows from being marked and
            // counted twice.
            val afetados = ausentes.map { it.mediaId }.distinct()
            afetados.forEach { service.playerDao.markMediaAsCorrupted(it) }
            service.logger.log(
                "sync",
                "${afetados.size} arquivo(s) ausente(s) no disco; agendando re-sync.",
                "warning",
            )
            WorkScheduler.syncNow(service.applicationContext)
        }
        // Also runs when every file is missing, so downstream then receives an empty list.
        downstream.emit(ok)
    }
}
