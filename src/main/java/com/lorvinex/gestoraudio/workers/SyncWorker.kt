package com.lorvinex.gestoraudio.workers

import android.content.Context
import android.net.ConnectivityManager
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.lorvinex.gestoraudio.core.database.dao.PlayerDao
import com.lorvinex.gestoraudio.core.monitoring.AppLogger
import com.lorvinex.gestoraudio.core.security.AuthManager
import com.lorvinex.gestoraudio.core.sync.FirstAccessRetry
import com.lorvinex.gestoraudio.core.sync.SyncState
import com.lorvinex.gestoraudio.core.sync.SyncStateHolder
import com.lorvinex.gestoraudio.domain.usecase.SyncDataUseCase
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

/**
 * Worker de sincronização (periódica e imediata). Só executa se houver sessão.
 * Após a sincronização respeita a regra de primeiro acesso: se o aparelho
 * ainda não tem uma programação utilizável e há tentativas restantes → retry(),
 * que ativa o backoff em segundo plano da WorkManager.
 *
 * Sem rede, não tenta — emite Offline.
 */
@HiltWorker
class SyncWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted params: WorkerParameters,
    private val syncData: SyncDataUseCase,
    private val authManager: AuthManager,
    private val syncStateHolder: SyncStateHolder,
    private val playerDao: PlayerDao,
    private val logger: AppLogger,
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        // With no session there is nothing to sync. Returning success instead of retry avoids
        // backoff, and the periodic work simply runs again next cycle.
        if (!authManager.isAuthenticated()) return Result.success()

        val connectivity = applicationContext
            .getSystemService(ConnectivityManager::class.java)
        // Offline is reported as success, not retry. Observers get the Offline state, and the next
        // try waits for the normal schedule.
        if (connectivity?.activeNetwork == null) {
            syncStateHolder.emit(SyncState.Offline)
            return Result.success()
        }

        // Falha na sincronização: tentar de novo no backoff do WorkManager.
        val result = syncData()
        if (result.isFailure) return Result.retry()

        // runAttemptCount goes up by one with each retry() of the same request, so
        // FirstAccessRetry can stop retrying after its limit even if nothing is playable.
        val playable = playerDao.getPlayableCount()
        return if (FirstAccessRetry.shouldRetry(playable, runAttemptCount)) Result.retry() else Result.success()
    }
}
