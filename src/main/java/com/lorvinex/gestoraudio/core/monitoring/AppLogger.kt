package com.lorvinex.gestoraudio.core.monitoring

import com.lorvinex.gestoraudio.core.database.dao.LogDao
import com.lorvinex.gestoraudio.core.database.entity.LogEntity
import com.lorvinex.gestoraudio.core.security.AuthManager
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Grava eventos operacionais no banco, em segundo plano. Deve ser BARATO e NUNCA derrubar
 * quem chama: qualquer falha é ignorada.
 */
@Singleton
class AppLogger @Inject constructor(
    private val logDao: LogDao,
    private val authManager: AuthManager,
) {
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope and every later log.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val counter = AtomicInteger(0)

    /**
     * Returns immediately; launches run concurrently on IO threads, so insert order across calls
     * is not guaranteed.
     */
    fun log(event: String, message: String, status: String = "info", mediaId: Long? = null) {
        scope.launch {
            try {
                logDao.insertLog(
                    LogEntity(
                        event = event,
                        mediaId = mediaId,
                        message = message,
                        status = status,
                        playerUuid = authManager.getPlayerUuid(),
                    ),
                )
                // Poda dentro do MESMO try: a cada 200 gravações bem-sucedidas.
                if (counter.incrementAndGet() % 200 == 0) logDao.prune()
            } catch (_: Exception) { /* log nunca pode quebrar o fluxo de quem chama */ }
        }
    }
}
