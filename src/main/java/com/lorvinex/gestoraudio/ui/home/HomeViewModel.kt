package com.lorvinex.gestoraudio.ui.home

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionCommand
import androidx.media3.session.SessionResult
import androidx.media3.session.SessionToken
import com.google.common.util.concurrent.ListenableFuture
import com.lorvinex.gestoraudio.core.device.ExternalSilencePolicy
import com.lorvinex.gestoraudio.core.device.ExternalSilencer
import com.lorvinex.gestoraudio.core.playback.AudioPlayerService
import com.lorvinex.gestoraudio.core.playback.ManualSkipPolicy
import com.lorvinex.gestoraudio.core.playback.ManualSkipProtocol
import com.lorvinex.gestoraudio.core.playback.SkipResult
import com.lorvinex.gestoraudio.core.schedule.OperatingHours
import com.lorvinex.gestoraudio.core.security.AuthManager
import com.lorvinex.gestoraudio.core.security.ProgrammingLock
import com.lorvinex.gestoraudio.core.settings.SettingsStore
import com.lorvinex.gestoraudio.core.sync.SyncState
import com.lorvinex.gestoraudio.core.sync.SyncStateHolder
import com.lorvinex.gestoraudio.data.repository.PrefResult
import com.lorvinex.gestoraudio.data.repository.PreferencesRepository
import com.lorvinex.gestoraudio.domain.usecase.SyncDataUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** ViewModel da tela Home — centraliza o estado exibido (streams combinados), o sync manual, o controle
 * de player/volume, a PAUSA, o SILENCE de apps e a troca do intervalo de inserções.
 *
 * Combina: player (MediaController), preferências (SettingsStore), conectividade (online), sync (SyncStateHolder),
 * mute externo (ExternalSilencer) e intervalo (PreferencesRepository) num único `HomeUiState` exposto via `uiState`.
 *
 * @property context contexto da app — usado pra obter a conectividade e conectar o `MediaController`.
 * @property settings preferências do usuário: volumes, pausa, mute externo.
 * @property authManager sessão de autenticação.
 * @property syncStateHolder estado do sync manual (consumido por `combine` em `uiState`).
 * @property syncDataUseCase caso de uso de sync manual.
 * @property silencer silenciador de apps externos (stream de modo via `mode`).
 * @property prefsRepository repositório do intervalo de inserções no backend.
 */
@HiltViewModel
class HomeViewModel @Inject constructor(
    @param:ApplicationContext private val context: Context,
    private val settings: SettingsStore,
    private val authManager: AuthManager,
    private val syncStateHolder: SyncStateHolder,
    private val syncDataUseCase: SyncDataUseCase,
    private val silencer: ExternalSilencer,
    private val prefsRepository: PreferencesRepository,
) : ViewModel() {

    /** @property title faixa em execução agora (fallback "Aguardando programação…").
     * @property type tipo de conteúdo da faixa — lido do `artist` do MediaMetadata.
     * @property next próxima faixa do playlist (ou "—" se não houver).
     * @property playing indica se o player está em PLAY (vs PAUSED).
     * @property hasMedia indica se há mídia carregada.
     * @property itemId ID da mídia atual (enviado junto do pedido de skip).
     * @property isMusic indica se a faixa atual é música (ver `ManualSkipPolicy.isMusic`).
     * @property nextAd título da próxima inserção (primeira mídia NÃO-música após a atual, até 300 itens adiante).
     * @property artist/nextArtist nome do artista da faixa em execução/próxima (extras do MediaMetadata).
     * @property nextType tipo de conteúdo da faixa seguinte (igual `type` mas para a próxima).
     */
    private data class PlayerInfo(
        val title: String = "Aguardando programação…",
        val type: String = "",
        val next: String = "—",
        val playing: Boolean = false,
        val hasMedia: Boolean = false,
        val itemId: String? = null,
        val isMusic: Boolean = false,
        val nextAd: String = "",
        val artist: String = "",
        val nextArtist: String = "",
        val nextType: String = "",
    )

    /**
     * Stays null until the build future completes, and stays null if the build fails. `skipNext`
     * then reports an error.
     */
    private var controller: MediaController? = null
    private var skipMessageJob: Job? = null
    private var skipWatchdog: Job? = null
    private var controllerFuture: ListenableFuture<MediaController>? = null

    private val intervalNotice = MutableStateFlow("")
    private val playerInfo = MutableStateFlow(PlayerInfo())
    /**
     * Starts as true until `init` reads the active network.
     */
    private val online = MutableStateFlow<Boolean>(true)

    private val skipBusy = MutableStateFlow(false)
    private val skipMessage = MutableStateFlow("")

    /**
     * Folds busy and message into one Pair so both fit as a single `combine` argument, read back
     * at `args[6]`.
     */
    private val skipState = combine(skipBusy, skipMessage) { busy, message -> busy to message }

    /** Tick de 1 segundo que força o recálculo de `uiState`. */
    private val ticker = flow {
        // Never ends. Because of `SharingStarted.Eagerly`, it keeps `uiState` recomputing every
        // second for the whole life of the ViewModel.
        while (true) {
            emit(Unit)
            delay(1_000)
        }
    }

    // Conectividade para o indicador online.
    private val connectivity = context.getSystemService(ConnectivityManager::class.java)!!

    /** Callback registrado em `ConnectivityManager` — atualiza `online` em tempo real. */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) { online.value = true }
        // Losing one network doesn't mean the device is offline: another network may still be
        // active, so `online` is re-read from `activeNetwork` instead of being set to false.
        override fun onLost(network: Network) { online.value = connectivity.activeNetwork != null }
    }

    /** Estado completo da Home — combina 15 fluxos via `combine` e expõe como `StateFlow<HomeUiState>` (estado quente
     * que sobrevive a recriações de tela).
     */
    val uiState: StateFlow<HomeUiState> = combine(
        playerInfo,
        online,
        settings.lastSyncAt,
        settings.nextSyncAt,
        syncStateHolder.state,
        ticker,
        skipState,
        settings.volumePercent,
        settings.userMusicPercent,
        settings.userAdsPercent,
        settings.programmingPaused,
        silencer.mode,
        settings.insertionInterval,
        intervalNotice,
        settings.programmingLock,
    ) { args ->
        val info = args[0] as PlayerInfo
        // Positions in `args` must follow the order of the flows passed to `combine`. With more
        // than five flows the values arrive untyped, so reordering the list breaks these casts at
        // runtime.
        val isOnline = args[1] as Boolean
        @Suppress("UNCHECKED_CAST")
        val skipInProgress = args[6] as Pair<Boolean, String>
        val lock = args[14] as ProgrammingLock?
        // Nomes, código, playlist, grade e horário não são fluxos: o tick de 1 s os relê.
        val hours = settings.operatingHours()
        val closed = !OperatingHours.isOpen(hours)

        HomeUiState(
            currentTitle = info.title,
            nextTitle = info.next,
            isPlaying = info.playing,
            hasMedia = info.hasMedia,
            isOnline = isOnline,
            lastSyncAt = args[2] as Long,
            nextSyncAt = args[3] as Long,
            syncState = args[4] as SyncState,
            skipBusy = skipInProgress.first,
            skipHint = skipInProgress.second,
            volumePercent = args[7] as Int,
            userMusicPercent = args[8] as Int,
            userAdsPercent = args[9] as Int,
            paused = args[10] as Boolean,
            // Mute de apps: `args[11]` = modo do `ExternalSilencer`.
            silenceMode = args[11] as ExternalSilencePolicy.Mode,
            isCommercial = info.hasMedia && !info.isMusic,
            nextAdTitle = info.nextAd,
            currentArtist = info.artist,
            nextArtist = info.nextArtist,
            currentType = info.type,
            nextType = info.nextType,
            insertionInterval = args[12] as Int,
            intervalNotice = args[13] as String,
            locked = lock != null,
            lockTitle = lock?.title.orEmpty(),
            lockMessage = lock?.message.orEmpty(),
            clientName = settings.clientName,
            playerLabel = authManager.getPlayerName().orEmpty(),
            playerCode = authManager.getPlayerCode().orEmpty(),
            playlistLabel = settings.playlistName,
            hasSchedule = settings.scheduleId != 0L,
            closedNow = closed,
            opensAt = if (closed) hours?.start.orEmpty() else "",
            // Só música se troca, e só com a rádio aberta.
            canSkip = info.hasMedia && info.isMusic && !closed,
        )
    }.stateIn(viewModelScope, SharingStarted.Eagerly, HomeUiState())

    /** Inicializa: refresh do intervalo, registra callback de rede e constrói o `MediaController`
     * contra o `AudioPlayerService`.
     */
    init {
        // Carrega o intervalo salvo do backend ao abrir a Home.
        viewModelScope.launch { prefsRepository.refreshInterval() }
        // Estado inicial de conectividade e escuta de mudanças
        online.value = connectivity.activeNetwork != null
        // If registration throws, `online` keeps the value read just above and receives no further
        // updates.
        try {
            connectivity.registerDefaultNetworkCallback(networkCallback)
        } catch (_: Exception) {
        }

        val token = SessionToken(
            context,
            ComponentName(context, AudioPlayerService::class.java),
        )
        val future = MediaController.Builder(context, token).buildAsync()
        controllerFuture = future
        // The listener runs on the main thread after the future completes, so `get()` does not
        // block. It throws if the connection failed.
        future.addListener(
            {
                try {
                    val c = future.get()
                    controller = c
                    c.addListener(object : Player.Listener {
                        // Any batch of player events rebuilds the whole `PlayerInfo`, not just the
                        // fields that changed.
                        override fun onEvents(player: Player, events: Player.Events) = refresh(player)
                    })
                    refresh(c)
                } catch (_: Exception) {
                    // Sem controller: a tela fica no estado inicial ("aguardando").
                }
            },
            ContextCompat.getMainExecutor(context),
        )
    }

    /** Dispara sync manual; após 4s, reseta `syncStateHolder` se o sync terminou (sucesso, falha ou offline). */
    fun triggerManualSync() {
        viewModelScope.launch {
            syncDataUseCase()
            // Resultado é mostrado por instantes no card e some sozinho.
            delay(4_000)
            // The state is read again after the delay. Only finished states are cleared, so a sync
            // started in the meantime is left showing.
            val s = syncStateHolder.state.value
            if (s is SyncState.Success || s is SyncState.Failed || s is SyncState.Offline) {
                syncStateHolder.reset()
            }
        }
    }

    /** Persiste o volume-mestre (percentual) em `SettingsStore`. */
    fun setVolume(percent: Int) = settings.setVolumePercent(percent)

    /** Persiste o volume do usuário em músicas (percentual). */
    fun setUserMusic(percent: Int) = settings.setUserMusicPercent(percent)

    /** Persiste o volume do usuário em anúncios (percentual). */
    fun setUserAds(percent: Int) = settings.setUserAdsPercent(percent)

    /** Troca o intervalo entre inserções e envia ao backend via `PreferencesRepository.setInterval`.
     * Trata 3 resultados: Confirmed (sucesso), Pending (sem conexão) e Rejected (expõe a mensagem recebida).
     * @param n novo valor do intervalo.
     */
    fun setInsertionInterval(n: Int) {
        // Clears any old notice first, so a Confirmed result leaves the dial without a message.
        intervalNotice.value = ""
        viewModelScope.launch {
            when (val r = prefsRepository.setInterval(n)) {
                PrefResult.Confirmed -> Unit
                // Sem conexão: o valor fica guardado para a próxima sincronização.
                PrefResult.Pending -> intervalNotice.value =
                    "Sem conexão agora. O número foi guardado e será enviado na próxima sincronização."
                // Recusado: exibe a mensagem recebida.
                is PrefResult.Rejected -> intervalNotice.value = r.message
            }
        }
    }

    /** Limpa a mensagem pontual do dial. */
    fun clearIntervalNotice() {
        intervalNotice.value = ""
    }

    /** Chamado ao abrir a sheet do intervalo: zera aviso antigo e atualiza o intervalo a partir do backend. */
    fun onIntervalSheetOpened() {
        intervalNotice.value = ""
        viewModelScope.launch { prefsRepository.refreshInterval() }
    }

    /** PAUSA/RETOMA a programação NESTE aparelho. */
    fun togglePause() {
        settings.setProgrammingPaused(!settings.programmingPaused.value)
    }

    /** SILENCIA apps externos neste aparelho (toggle do botão SILENCE).
     *
     * Se o modo é UNSUPPORTED, retorna false. Se é NEEDS_ACCESS, retorna true pra UI disparar o dialog
     * de permissão de acesso. Caso contrário, inverte `muteExternal` + sync.
     * @return true se há dialog a mostrar; false se a operação foi concluída ou não suportada.
     */
    fun toggleExternalSilence(): Boolean {
        // NEEDS_ACCESS and UNSUPPORTED change nothing and skip `sync()`.
        when (silencer.mode.value) {
            ExternalSilencePolicy.Mode.NEEDS_ACCESS -> return true
            ExternalSilencePolicy.Mode.ACTIVE -> settings.setMuteExternal(false)
            ExternalSilencePolicy.Mode.OFF -> settings.setMuteExternal(true)
            ExternalSilencePolicy.Mode.UNSUPPORTED -> return false
        }
        silencer.sync()
        // `sync()` may switch the mode to NEEDS_ACCESS after mute was turned on. Returning true in
        // that case lets the screen ask for access.
        return silencer.mode.value == ExternalSilencePolicy.Mode.NEEDS_ACCESS
    }

    /** Flag "dialog de acesso do mute de apps já mostrado". */
    var accessPrompted: Boolean
        get() = settings.muteAccessPrompted
        set(v) { settings.muteAccessPrompted = v }

    /** Intent pra abrir os ajustes de acesso do silenciador. */
    fun accessSettingsIntent(): Intent = silencer.accessSettingsIntent()

    /** Reavalia o estado do silenciador (ex.: ao voltar dos ajustes). */
    fun refreshSilence() = silencer.sync()

    // Título da próxima mídia que NÃO é música, procurando até 300 itens adiante.
    private fun nextAdTitle(player: Player): String {
        val count = player.mediaItemCount
        // With fewer than 2 items there is no other item to look at.
        if (count < 2) return ""
        val cur = player.currentMediaItemIndex
        val maxLook = minOf(count, 300)
        for (i in 1 until maxLook) {
            // Wraps around the end of the playlist. For example, with count = 5 and cur = 3, it
            // checks indexes 4, 0, 1, 2. Starting at i = 1 skips the current item, and the cap of
            // 300 means at most 299 items are checked.
            val item = player.getMediaItemAt((cur + i) % count)
            val artist = item.mediaMetadata.artist?.toString().orEmpty()
            if (!ManualSkipPolicy.isMusic(artist)) {
                return item.mediaMetadata.title?.toString().orEmpty()
            }
        }
        return ""
    }

    /** Lê o estado atual do player e atualiza `playerInfo` (combinado em `uiState`).
     *
     * Calcula `isMusic` via `ManualSkipPolicy` e extrai o nome do artista dos extras do MediaMetadata.
     * @param player [Player] a ser lido.
     */
    private fun refresh(player: Player) {
        val cur = player.currentMediaItem
        val nextIndex = player.nextMediaItemIndex
        // INDEX_UNSET when there is no next item, for example at the end of the playlist without
        // repeat.
        val next = if (nextIndex != C.INDEX_UNSET) {
            player.getMediaItemAt(nextIndex)
        } else null

        playerInfo.update {
            PlayerInfo(
                title = cur?.mediaMetadata?.title?.toString() ?: "Aguardando programação…",
                type = cur?.mediaMetadata?.artist?.toString().orEmpty(),
                next = next?.mediaMetadata?.title?.toString() ?: "—",
                playing = player.isPlaying,
                hasMedia = cur != null,
                itemId = cur?.mediaId,
                isMusic = cur != null && ManualSkipPolicy.isMusic(cur.mediaMetadata.artist?.toString().orEmpty()),
                nextAd = nextAdTitle(player),
                artist = cur?.mediaMetadata?.extras?.getString(EXTRA_ARTIST).orEmpty(),
                nextArtist = next?.mediaMetadata?.extras?.getString(EXTRA_ARTIST).orEmpty(),
                nextType = next?.mediaMetadata?.artist?.toString().orEmpty(),
            )
        }
    }

    /** Pede PRÓXIMO à sessão do `AudioPlayerService` via `sendCustomCommand` (Media3 IPC).
     *
     * Envia o id da faixa atual (`playerInfo.itemId`) como "expected_item_id".
     */
    fun skipNext() {
        val c = controller
        // A tap while a skip is still pending is ignored silently. This check runs before the
        // missing-controller check, so no error message is shown for repeated taps.
        if (skipBusy.value) return
        if (c == null) {
            showSkipMessage(SkipResult.ERROR.userMessage)
            return
        }

        skipBusy.value = true
        // Drops a leftover watchdog so only one timer can release `skipBusy`.
        skipWatchdog?.cancel()
        // Libera o botão se não houver resposta a tempo.
        skipWatchdog = viewModelScope.launch {
            // If no reply arrives within 5 s, the button is unlocked anyway. The reply listener
            // cancels this timer when it runs first.
            delay(SKIP_WATCHDOG_MS)
            skipBusy.value = false
        }

        val command = SessionCommand(ManualSkipProtocol.ACTION_SKIP_NEXT, Bundle.EMPTY)
        val args = Bundle().apply {
            // Null when no media is loaded; `putString` then stores null under the key.
            putString(ManualSkipProtocol.ARG_EXPECTED_ITEM_ID, playerInfo.value.itemId)
        }

        try {
            val future = c.sendCustomCommand(command, args)
            future.addListener(
                {
                    // Both a non-success code and an exception from `get()` map to ERROR, so the
                    // user always sees some message.
                    val result = try {
                        val reply = future.get()
                        if (reply.resultCode == SessionResult.RESULT_SUCCESS) {
                            SkipResult.fromWire(reply.extras.getString(ManualSkipProtocol.RESULT_CODE))
                        } else {
                            SkipResult.ERROR
                        }
                    } catch (_: Exception) {
                        SkipResult.ERROR
                    }

                    // The reply arrived, so the watchdog is no longer needed to release the
                    // button.
                    skipWatchdog?.cancel()
                    skipBusy.value = false
                    showSkipMessage(result.userMessage)
                },
                ContextCompat.getMainExecutor(context),
            )
        } catch (_: Exception) {
            // `sendCustomCommand` threw before any reply could exist. The same cleanup as a failed
            // reply applies here, because the listener will never run.
            skipWatchdog?.cancel()
            skipBusy.value = false
            showSkipMessage(SkipResult.ERROR.userMessage)
        }
    }

    /** Exibe ou limpa uma mensagem de feedback do skip com auto-expiração de 4s.
     * Cancela o Job anterior pra coalescer mensagens em rápida sucessão.
     * @param message texto a exibir, null apaga a mensagem imediatamente.
     */
    private fun showSkipMessage(message: String?) {
        // Cancels the previous expiry timer, so it cannot clear a newer message early.
        skipMessageJob?.cancel()
        if (message == null) {
            skipMessage.value = ""
            return
        }
        skipMessage.value = message
        skipMessageJob = viewModelScope.launch {
            delay(SKIP_MESSAGE_MS)
            skipMessage.value = ""
        }
    }

    /** Libera o `MediaController` ao fim do ViewModel e desregistra o callback de rede. */
    override fun onCleared() {
        try {
            // Also runs when registration failed, in which case unregistering throws; that
            // exception is swallowed.
            connectivity.unregisterNetworkCallback(networkCallback)
        } catch (_: Exception) {
        }
        // Releases the controller if it was built, or cancels the build if it is still pending.
        // This is why the future is kept and not only `controller`.
        controllerFuture?.let { MediaController.releaseFuture(it) }
        controller = null
        super.onCleared()
    }

    private companion object {
        /** Chave do nome do artista nos extras do MediaMetadata. */
        const val EXTRA_ARTIST = "mrc_artist_name"

        /** Tempo que a tela exibe a mensagem explicativa de skip antes de limpá-la (ms). */
        const val SKIP_MESSAGE_MS = 4_000L

        /** Tempo máximo que o botão de skip fica bloqueado aguardando resposta (ms). */
        const val SKIP_WATCHDOG_MS = 5_000L
    }
}
