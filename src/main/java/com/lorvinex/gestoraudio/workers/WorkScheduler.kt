/*
 * Schedules the app's background work with WorkManager under fixed unique names, so each name
 * holds at most one job. schedulePeriodic sets heartbeat, sync and log batching to repeat every
 * REPEAT_MINUTES. syncNow and heartbeatNow add one-off runs under their own names, so they run
 * alongside the periodic jobs instead of replacing them. Every request needs a connected network,
 * and cancelAll cancels all five names.
 */
package com.lorvinex.gestoraudio.workers

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.lorvinex.gestoraudio.core.sync.SyncConstants
import java.util.concurrent.TimeUnit

/**
 * Agenda o trabalho em segundo plano via WorkManager:
 *   - heartbeat, sincronização e lote de logs periódicos;
 *   - sincronização/heartbeat imediatos sob demanda.
 * Só exige rede; a sincronização imediata usa backoff exponencial (30 s).
 */
object WorkScheduler {

    /**
     * cancelAll cancels by these same strings, so a new name added here must also be cancelled
     * there, or its work keeps running.
     */
    private const val HEARTBEAT = "GestorAudioHeartbeat"
    private const val HEARTBEAT_NOW = "GestorAudioHeartbeatNow"
    private const val SYNC = "GestorAudioSync"
    private const val SYNC_NOW = "GestorAudioSyncNow"
    private const val LOGS = "GestorAudioLogs"

    /**
     * Built once and shared by every request; WorkManager holds each job until some network is
     * connected.
     */
    private val networkConstraint = Constraints.Builder()
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .build()

    fun schedulePeriodic(context: Context) {
        val wm = WorkManager.getInstance(context)
        // UPDATE lets schedulePeriodic be called again without adding a duplicate job; the
        // existing job is updated in place.
        wm.enqueueUniquePeriodicWork(
            HEARTBEAT,
            ExistingPeriodicWorkPolicy.UPDATE,
            PeriodicWorkRequestBuilder<HeartbeatWorker>(REPEAT_MINUTES, TimeUnit.MINUTES)
                .setConstraints(networkConstraint)
                .build(),
        )
        wm.enqueueUniquePeriodicWork(
            SYNC,
            ExistingPeriodicWorkPolicy.UPDATE,
            PeriodicWorkRequestBuilder<SyncWorker>(REPEAT_MINUTES, TimeUnit.MINUTES)
                .setConstraints(networkConstraint)
                .build(),
        )
        wm.enqueueUniquePeriodicWork(
            LOGS,
            ExistingPeriodicWorkPolicy.UPDATE,
            PeriodicWorkRequestBuilder<LogWorker>(REPEAT_MINUTES, TimeUnit.MINUTES)
                .setConstraints(networkConstraint)
                .build(),
        )
    }

    fun syncNow(context: Context) {
        // The backoff applies only when SyncWorker returns retry, after a failed sync or while the
        // first-access rule wants another try; the delays grow exponentially from
        // SYNC_BACKOFF_SEC.
        val work = OneTimeWorkRequestBuilder<SyncWorker>()
            .setConstraints(networkConstraint)
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, SyncConstants.SYNC_BACKOFF_SEC, TimeUnit.SECONDS)
            .build()
        // KEEP drops this request while a SYNC_NOW run is still pending or running, so repeated
        // calls queue only one sync.
        WorkManager.getInstance(context)
            .enqueueUniqueWork(SYNC_NOW, ExistingWorkPolicy.KEEP, work)
    }

    fun heartbeatNow(context: Context) {
        val work = OneTimeWorkRequestBuilder<HeartbeatWorker>()
            .setConstraints(networkConstraint)
            .build()
        WorkManager.getInstance(context)
            .enqueueUniqueWork(HEARTBEAT_NOW, ExistingWorkPolicy.KEEP, work)
    }

    fun cancelAll(context: Context) {
        val wm = WorkManager.getInstance(context)
        wm.cancelUniqueWork(HEARTBEAT)
        wm.cancelUniqueWork(SYNC)
        wm.cancelUniqueWork(LOGS)
        wm.cancelUniqueWork(SYNC_NOW)
        wm.cancelUniqueWork(HEARTBEAT_NOW)
    }

    /** Intervalo de repetição dos trabalhos periódicos (heartbeat, sincronização, logs). */
    private const val REPEAT_MINUTES = 15L
}
