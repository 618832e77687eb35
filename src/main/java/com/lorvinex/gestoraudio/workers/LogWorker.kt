/*
 * Uploads locally stored playback logs to the server in batches and deletes each batch once the
 * server accepts it. Each round first removes logs belonging to other players and loads the
 * pending logs for the current player UUID. It then converts them to LogItemDto with a UTC
 * timestamp, and for insertion events it expands the encoded message through InsertionLogCodec
 * into meta fields. The loop stops when nothing is pending or after 20 accepted batches, and a
 * rejected batch or thrown exception leaves the logs in place and asks for a retry.
 */
package com.lorvinex.gestoraudio.workers

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.lorvinex.gestoraudio.core.database.dao.LogDao
import com.lorvinex.gestoraudio.core.insertion.InsertionLogCodec
import com.lorvinex.gestoraudio.core.network.GestorAudioApi
import com.lorvinex.gestoraudio.core.security.AuthManager
import com.lorvinex.gestoraudio.core.util.TimeUtils
import com.lorvinex.gestoraudio.data.models.network.LogItemDto
import com.lorvinex.gestoraudio.data.models.network.LogMeta
import com.lorvinex.gestoraudio.data.models.network.LogsRequest
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.util.concurrent.CancellationException

@HiltWorker
class LogWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted params: WorkerParameters,
    private val api: GestorAudioApi,
    private val logDao: LogDao,
    private val authManager: AuthManager
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        if (!authManager.isAuthenticated()) return Result.success()

        return try {
            // Drena os logs pendentes em lotes, no máximo 20 rodadas por execução.
            var rounds = 0
            // rounds counts only accepted batches, so at most 20 sends succeed per run, and
            // anything still pending waits for a later run.
            while (rounds < 20) {
                // Remove logs residuais de outros reprodutores
                val currentUuid = authManager.getPlayerUuid()
                // With a null UUID the cleanup of other players' logs is skipped.
                if (currentUuid != null) logDao.deleteLogsOfOtherPlayers(currentUuid)

                val logs = logDao.getPendingLogs(currentUuid.orEmpty())
                // An empty result ends the loop, so a run with no pending logs sends nothing and
                // succeeds.
                if (logs.isEmpty()) break

                val dtos = logs.map { log ->
                    val utc = TimeUtils.utc(log.createdAt)
                    if (log.event == "insertion") {
                        // Insertion logs keep their details packed in message. Decoding splits it
                        // into the text sent as message plus phase, session, reason, duration,
                        // local, offline and source for meta.
                        val decoded = InsertionLogCodec.decode(log.message)
                        LogItemDto(
                            event = log.event,
                            message = decoded.message,
                            status = log.status,
                            meta = LogMeta(
                                mediaId = log.mediaId,
                                playedAtUtc = utc,
                                phase = decoded.phase,
                                session = decoded.session,
                                reason = decoded.reason,
                                durationMs = decoded.durationMs,
                                local = decoded.local,
                                offline = decoded.offline,
                                source = decoded.source
                            )
                        )
                    } else {
                        // Other events carry the stored message unchanged, with only mediaId and
                        // the timestamp in meta.
                        LogItemDto(
                            event = log.event,
                            message = log.message,
                            status = log.status,
                            meta = LogMeta(mediaId = log.mediaId, playedAtUtc = utc)
                        )
                    }
                }
                val response = api.sendLogs(LogsRequest(dtos))
                if (response.isSuccessful) {
                    // Deleting by the ids just sent removes only this batch, so logs written
                    // during the upload stay pending for the next round.
                    logDao.deleteLogs(logs.map { it.id })
                    rounds++
                } else {
                    // Returning here stops draining. The unsent batch stays in the database and is
                    // sent again on retry, while batches accepted earlier in this run are already
                    // deleted.
                    return Result.retry()
                }
            }
            Result.success()
        } catch (e: CancellationException) {
            // Rethrown so the generic catch below does not turn cancellation into a retry.
            throw e
        } catch (e: Exception) {
            Result.retry()
        }
    }
}
