/*
 * Reports device state to the server on each run and applies what the reply carries. doWork sends
 * storage totals, the schedule version, the device UUID and the now-playing snapshot. On a
 * successful reply it updates the programming lock, trial countdown and billing banner in
 * SettingsStore, then passes each returned command to handleCommand. An unauthenticated device
 * finishes with success without contacting the server, HTTP failures and thrown exceptions ask
 * WorkManager to retry, and cancellation is rethrown.
 */
package com.lorvinex.gestoraudio.workers

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.lorvinex.gestoraudio.core.network.GestorAudioApi
import com.lorvinex.gestoraudio.core.security.AuthManager
import com.lorvinex.gestoraudio.core.security.ProgrammingLock
import com.lorvinex.gestoraudio.core.settings.SettingsStore
import com.lorvinex.gestoraudio.core.storage.AudioStorageManager
import com.lorvinex.gestoraudio.data.models.network.CommandDto
import com.lorvinex.gestoraudio.data.models.network.HeartbeatRequest
import com.lorvinex.gestoraudio.data.models.network.NowPlayingDto
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.util.concurrent.CancellationException

@HiltWorker
class HeartbeatWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted params: WorkerParameters,
    private val api: GestorAudioApi,
    private val authManager: AuthManager,
    private val settings: SettingsStore,
    private val storage: AudioStorageManager
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        // Success rather than retry, so no backoff attempts pile up while the device is not signed
        // in.
        if (!authManager.isAuthenticated()) return Result.success()

        return try {
            val response = api.heartbeat(
                HeartbeatRequest(
                    version = "1.40.2",
                    storageTotal = storage.totalSpaceBytes(),
                    storageFree = storage.freeSpaceBytes(),
                    scheduleVersion = settings.scheduleVersion,
                    deviceUuid = authManager.getDeviceUUID(),
                    nowPlaying = settings.nowPlaying?.let {
                        NowPlayingDto(it.mediaId, it.title, it.type, it.playing, it.closed)
                    }
                )
            )
            if (response.isSuccessful) {
                val body = response.body()
                // A lock counts only when locked is true, and an unlocked or absent lock yields
                // null, which clears any stored lock below. A blank title or message falls back to
                // the default texts, and a missing daysOverdue becomes 0.
                val remoteLock = body?.lock?.takeIf { it.locked }?.let {
                    ProgrammingLock(
                        reason = it.reason ?: "blocked",
                        title = it.title?.takeIf(String::isNotBlank) ?: "Programação bloqueada",
                        message = it.message?.takeIf(String::isNotBlank)
                            ?: "A programação está bloqueada. Fale com o suporte para voltar a tocar.",
                        daysOverdue = it.daysOverdue ?: 0
                    )
                }
                body?.let {
                    // Read before setProgrammingLock replaces the value, so a change from locked
                    // to unlocked can be detected.
                    val wasLocked = settings.programmingLock.value != null
                    // A sync starts only when setProgrammingLock returns true, a lock was held and
                    // the server now sends none. For example, with a stored lock and a body whose
                    // lock has locked=false, remoteLock is null and syncNow runs.
                    if (settings.setProgrammingLock(remoteLock) && wasLocked && remoteLock == null) {
                        WorkScheduler.syncNow(applicationContext)
                    }
                    // Seconds are passed only for an active trial, and otherwise null is stored.
                    settings.setTrialSecondsLeft(it.trial?.takeIf { t -> t.active }?.secondsLeft)
                    settings.setBillingBanner(it.banner?.let { b ->
                        SettingsStore.BillingBanner(b.kind, b.text, b.button)
                    })
                }
                // Commands run after the settings updates, in the order the server lists them, and
                // a null body or list runs none.
                body?.commands.orEmpty().forEach { handleCommand(it) }
                Result.success()
            } else Result.retry()
        } catch (e: CancellationException) {
            // Rethrown so the worker stops instead of the catch below turning cancellation into a
            // retry.
            throw e
        } catch (e: Exception) {
            Result.retry()
        }
    }

    /** Executa comandos remotos devolvidos no heartbeat. */
    private fun handleCommand(command: CommandDto) {
        // Unknown command names are ignored, and set_volume without a value does nothing.
        when (command.cmd) {
            "set_volume" -> command.value?.let { settings.setVolumePercent(it) }
            "sync_now" -> WorkScheduler.syncNow(applicationContext)
            "restart_player" -> settings.requestPlayerRestart()
            else -> Unit
        }
    }
}
