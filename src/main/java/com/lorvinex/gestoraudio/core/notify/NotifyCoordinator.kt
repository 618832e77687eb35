package com.lorvinex.gestoraudio.core.notify

import com.lorvinex.gestoraudio.core.monitoring.AppLogger
import com.lorvinex.gestoraudio.core.network.GestorAudioApi
import com.lorvinex.gestoraudio.core.playlist.SelectResult
import com.lorvinex.gestoraudio.core.schedule.OperatingHours
import com.lorvinex.gestoraudio.core.security.AuthManager
import com.lorvinex.gestoraudio.core.settings.SettingsStore
import com.lorvinex.gestoraudio.core.sync.SyncState
import com.lorvinex.gestoraudio.data.repository.PlaylistRepository

import java.util.concurrent.CancellationException

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Liga o que acontece no player aos avisos que o cliente vê.
 *
 * O que ele próprio detecta, sem o servidor:
 *   - Loja aberta — uma vez por dia, junto com a oferta de trocar a playlist.
 *   - Volta da playlist de antes quando a troca "só para hoje" venceu.
 *   - Sem internet / sincronização falhou.
 *
 * Os avisos do servidor chegam pelo feed consultado em [pollFeed].
 */
@Singleton
class NotifyCoordinator @Inject constructor(
    private val api: GestorAudioApi,
    private val notifier: AppNotifier,
    private val store: NotifyStore,
    private val settings: SettingsStore,
    private val authManager: AuthManager,
    private val playlists: PlaylistRepository,
    private val logger: AppLogger,
) {
    /**
     * Zero means no offline episode is open. Only the first Offline state sets it, so the
     * countdown keeps its start.
     */
    private var offlineSince = 0L
    private var offlineNotified = false

    /**
     * Chamado a cada tique do player, com conexão ou não.
     *
     * A abertura é decidida uma vez ao dia: o dia já avisado fica guardado, então o
     * aviso "Loja aberta" não se repete no mesmo dia.
     */
    suspend fun tick(
        playing: Boolean,
        nowMs: Long = System.currentTimeMillis(),
    ) {
        if (!authManager.isAuthenticated()) return

        val hours = settings.operatingHours()
        val opening = OperatingHours.openingToday(hours, nowMs)
        // The day is stored before showing anything, so a failure in show or in the offer cannot
        // repeat the notice the same day.
        if (StoreOpenPolicy.shouldNotify(opening, store.lastStoreOpenDay, playing)) {
            store.lastStoreOpenDay = opening!!.dayKey
            notifier.show(NotificationCatalog.spec(NotifyKind.STORE_OPEN, settings.clientName))
            // The playlist offer only goes out on days the store-open notice fires.
            offerPlaylistChange(opening.dayKey)
        }

        // "Trocar hoje" não pode sobrar para amanhã: vigora no dia escolhido e, no
        // primeiro tique do dia seguinte, a playlist volta a ser a de antes.
        val currentDay = OperatingHours.dayKey(hours, nowMs)
        restoreDailyPlaylistIfNeeded(currentDay)

        // The flag keeps the offline notice to once per episode, until a sync result resets it.
        if (OfflinePolicy.shouldNotify(offlineSince, nowMs, offlineNotified)) {
            offlineNotified = true
            notifier.show(NotificationCatalog.spec(NotifyKind.OFFLINE))
        }
    }

    /**
     * Oferece trocar a playlist de hoje, um aviso por dia. Não troca nada: o
     * cliente é quem escolhe tocando num botão.
     */
    private suspend fun offerPlaylistChange(today: String) {
        // The day is marked before bind and show, so a failure there does not bring the offer back
        // today.
        if (store.lastChangePromptDay == today) return
        store.lastChangePromptDay = today
        playlists.bind()
        val snapshot = playlists.snapshot.value
        val buttons =
            ChangePlaylistButtons.pick(
                catalog = snapshot.catalog,
                todaysPlaylistId = snapshot.confirmed?.playlistId,
            )
        notifier.showChangePlaylist(buttons)
    }

    /**
     * A troca "para hoje" do cliente. Muda a playlist pelo mesmo caminho da escolha
     * na tela e anota o dia em que vale. Devolve false quando a seleção foi recusada.
     */
    suspend fun changePlaylistForToday(
        playlistId: Long,
        nowMs: Long = System.currentTimeMillis(),
    ): Boolean {
        playlists.bind()
        // This is read before select, while confirmed still holds the playlist to return to
        // tomorrow.
        val todaysId = playlists.snapshot.value.confirmed?.playlistId
        val todaysDay = OperatingHours.dayKey(settings.operatingHours(), nowMs)
        val override = DailyPlaylistOverride.begin(store.playlistOverride(), todaysDay, todaysId)
        // Pending and AlreadySelected count as accepted, the same as Confirmed.
        return when (playlists.select(playlistId)) {
            is SelectResult.Confirmed, is SelectResult.Pending, is SelectResult.AlreadySelected -> {
                // Anota só quando há uma troca a desfazer amanhã.
                if (override != null) store.savePlaylistOverride(override)
                // A oferta foi atendida: o aviso de troca sai da tela.
                notifier.cancel(NotifyKind.CHANGE_PLAYLIST)
                true
            }
            is SelectResult.Rejected -> false
        }
    }

    /**
     * Se havia uma troca de um dia e o dia mudou, volta para a playlist que
     * vigorava antes dela.
     */
    private suspend fun restoreDailyPlaylistIfNeeded(today: String) {
        val restoreTo =
            DailyPlaylistOverride.restoreTarget(store.playlistOverride(), today) ?: return
        playlists.bind()
        when (playlists.select(restoreTo)) {
            is SelectResult.Rejected ->
                logger.log(
                    event = "playback",
                    message = "Não foi possível devolver a playlist de antes da troca de hoje.",
                    status = "warning",
                )
            else -> {
                // The override is cleared only when the restore is accepted. After Rejected it
                // stays, and every tick retries.
                store.savePlaylistOverride(null)
                logger.log(
                    event = "playback",
                    message = "Playlist anterior restaurada (a troca valia só por um dia).",
                )
            }
        }
    }

    /**
     * Sem internet por tempo demais avisa uma vez; sincronizar com sucesso encerra o
     * episódio (a próxima queda conta do zero). Falha de sincronização avisa
     * sempre que repete.
     */
    fun onSyncState(
        state: SyncState,
        nowMs: Long = System.currentTimeMillis(),
    ) {
        when (state) {
            is SyncState.Offline -> if (offlineSince == 0L) offlineSince = nowMs
            is SyncState.Failed -> {
                // A failure closes the offline episode. SYNC_FAILED is shown again on every
                // Failed.
                offlineSince = 0L
                offlineNotified = false
                notifier.show(NotificationCatalog.spec(NotifyKind.SYNC_FAILED))
            }
            is SyncState.Success -> {
                offlineSince = 0L
                offlineNotified = false
                notifier.cancel(NotifyKind.OFFLINE)
                notifier.cancel(NotifyKind.SYNC_FAILED)
            }
            else -> Unit
        }
    }

    /**
     * A voz do servidor para o aparelho: novidades depois do último aviso
     * mostrado (cursor por dono da conta).
     */
    suspend fun pollFeed() {
        val ownerKey = authManager.getOwnerKey()
        // The cursor is keyed by owner, so there is nothing to read or save without a key.
        if (ownerKey.isBlank() || !authManager.isAuthenticated()) return
        try {
            var cursor = store.feedCursor(ownerKey)
            val response = api.getNotifications(cursor)
            val items = response.body()?.data?.items.orEmpty()
            // On an HTTP error or an empty page, the cursor stays where it was.
            if (!response.isSuccessful || items.isEmpty()) return

            for (item in items) {
                val kind = NotifyKind.from(item.kind)
                // Unknown kinds are not shown, but they still advance the cursor below, so they
                // are never fetched again.
                if (kind != null) {
                    val base = NotificationCatalog.spec(kind)
                    notifier.show(
                        base.copy(
                            title = item.title.ifBlank { base.title },
                            text = item.text.ifBlank { base.text },
                            opens = NotifyOpens.from(item.opens),
                        ),
                        idSalt = (item.id % 1000).toInt() + 8000,
                    )
                }
                // The highest id is kept, so the order of items does not matter.
                if (item.id > cursor) cursor = item.id
            }
            // Saved only after the whole loop. If show throws partway, the cursor stays put and
            // the next poll shows those items again.
            store.saveFeedCursor(ownerKey, cursor)
        } catch (exc: CancellationException) {
            // Cancellation is rethrown so the generic catch below does not swallow it.
            throw exc
        } catch (_: Exception) {
            // Falhar na consulta não é erro: tenta de novo na próxima vez.
            logger.log(
                event = "sync",
                message = "Não foi possível consultar os avisos agora.",
                status = "info",
            )
        }
    }
}
