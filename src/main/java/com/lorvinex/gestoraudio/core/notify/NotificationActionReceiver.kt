package com.lorvinex.gestoraudio.core.notify

import android.content.Context
import android.content.Intent
import com.lorvinex.gestoraudio.core.playback.AudioPlayerService
import com.lorvinex.gestoraudio.core.settings.SettingsStore
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Trata os botões apertados na notificação.
 *
 *  • "Começar programação do dia" → volta a tocar a loja;
 *  • troca de playlist → troca a trilha por hoje.
 *
 *  Para a troca de playlist usamos `goAsync()` para o sistema não
 *  encerrar o receiver antes do fim.
 */
@AndroidEntryPoint
class NotificationActionReceiver : Hilt_NotificationActionReceiver() {

    @Inject lateinit var settings: SettingsStore
    @Inject lateinit var coordinator: NotifyCoordinator
    @Inject lateinit var notifier: AppNotifier

    override fun onReceive(context: Context, intent: Intent) {
        // Hilt injects the @Inject fields during this call, so the lateinit fields are
        // uninitialized until it has run.
        super.onReceive(context, intent)
        when (intent.action) {
            AppNotifier.ACTION_CHANGE_PLAYLIST -> {
                val id = intent.getLongExtra(AppNotifier.EXTRA_PLAYLIST_ID, 0L)
                // A missing extra reads as 0, so absent or non-positive ids return before
                // goAsync(), leaving nothing to finish.
                if (id <= 0L) return
                val pending = goAsync()
                CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
                    // finish() is in finally so the broadcast is released even when the playlist
                    // change throws.
                    try { coordinator.changePlaylistForToday(id) } finally { pending.finish() }
                }
            }
            AppNotifier.ACTION_START_PROGRAMMING -> {
                settings.setProgrammingPaused(false)
                notifier.cancel(NotifyKind.STORE_OPEN)
                try {
                    context.startService(Intent(context, AudioPlayerService::class.java))
                } catch (e: Exception) {
                    // Falha ao iniciar o serviço é ignorada.
                }
            }
        }
    }
}
