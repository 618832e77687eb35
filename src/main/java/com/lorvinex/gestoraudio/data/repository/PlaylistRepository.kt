package com.lorvinex.gestoraudio.data.repository

import com.google.gson.Gson
import com.lorvinex.gestoraudio.core.monitoring.AppLogger
import com.lorvinex.gestoraudio.core.network.GestorAudioApi
import com.lorvinex.gestoraudio.core.playlist.FailureKind
import com.lorvinex.gestoraudio.core.playlist.PendingSelection
import com.lorvinex.gestoraudio.core.playlist.PlaylistErrorMapper
import com.lorvinex.gestoraudio.core.playlist.PlaylistInfo
import com.lorvinex.gestoraudio.core.playlist.PlaylistSnapshot
import com.lorvinex.gestoraudio.core.playlist.PlaylistStateResolver
import com.lorvinex.gestoraudio.core.playlist.PlaylistStore
import com.lorvinex.gestoraudio.core.playlist.RefreshResult
import com.lorvinex.gestoraudio.core.playlist.SelectResult
import com.lorvinex.gestoraudio.core.playlist.SelectionInfo
import com.lorvinex.gestoraudio.core.security.AuthManager
import com.lorvinex.gestoraudio.data.models.network.ApiErrorBody
import com.lorvinex.gestoraudio.data.models.network.SelectRequest

import java.io.IOException
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import retrofit2.Response

/**
 * Escreve o cache/estado de playlists SOMENTE daqui. Telas nunca escrevem.
 *
 * Garantias:
 *  - uma escrita de seleção por vez (mutex);
 *  - o mesmo requestId é reutilizado ao reenviar uma escolha pendente;
 *  - a seleção confirmada só é aplicada quando o resolver permite (sem regressão);
 *  - sem rede ou com falha temporária, a escolha fica pendente; rejeição definitiva a descarta;
 *  - catálogo paginado (até MAX_PAGES páginas) salvo de uma vez.
 */
@Singleton
class PlaylistRepository @Inject constructor(
    private val api: GestorAudioApi,
    private val store: PlaylistStore,
    private val authManager: AuthManager,
    private val logger: AppLogger,
) {

    /** Flow do snapshot — única origem para ViewModels de playlist. */
    val snapshot: StateFlow<PlaylistSnapshot>
        get() = store.snapshot

    /** Mensagens de flush em segundo plano (ex.: pendência expirada/descartada). */
    private val _notice = MutableStateFlow<String?>(null)
    val notice: StateFlow<String?> = _notice.asStateFlow()

    fun clearNotice() { _notice.value = null }

    private val writeLock = Mutex()
    /** Gerações de GET de catálogo: só o GET mais recente salva o catálogo. */
    private val refreshSeq = AtomicLong(0)
    private val gson = Gson()

    /** Vincula o cache ao dono autenticado atual (isolamento por conta). */
    fun bind() {
        // Each public entry rebinds first, so reads and writes always target the currently
        // authenticated owner's cache.
        store.bindOwner(authManager.getOwnerKey())
    }

    /** GET paginado do catálogo; salva o catálogo completo de uma vez. */
    suspend fun refresh(): RefreshResult {
        bind()
        // The generation is taken before any page is fetched, so a refresh started later always
        // wins, even if this one finishes after it.
        val myGeneration = refreshSeq.incrementAndGet()
        return try {
            val collected = mutableListOf<PlaylistInfo>()
            var serverSelection: SelectionInfo? = null
            var page = 1
            while (true) {
                val res = api.getPlaylists(page, PAGE_SIZE)
                val data = res.body()?.data
                if (!res.isSuccessful || data == null) {
                    return RefreshResult.Failed(
                        errorMessage(res, "Não foi possível carregar as playlists.")
                    )
                }
                val batch = data.playlists.orEmpty().map { it.toInfo() }
                collected += batch
                // The selection is read only from page 1; later pages never override it.
                if (page == 1) serverSelection = data.selection?.toInfo()
                // Without a server total, the target becomes the current count, so the loop always
                // stops after the first page.
                val total = data.total ?: collected.size
                // Stops at the total, on an empty page, or at MAX_PAGES. With total=230: pages 1–3
                // give 100+100+30 and it stops. The cap is 5×100 = 500 items.
                if (collected.size >= total || data.playlists.isNullOrEmpty() || page >= MAX_PAGES) break
                page += 1
            }
            // Descarta GET superado por geração mais recente (mesma conta, sem regressão).
            if (myGeneration != refreshSeq.get()) return RefreshResult.Superseded
            // Catálogo salvo integralmente a partir da saída paginada.
            store.saveCatalog(collected, System.currentTimeMillis())
            // Confirmado: só pelo resolver e nunca regride.
            serverSelection?.let { applySelection(it) }
            RefreshResult.Success
        } catch (e: CancellationException) {
            // Jamais engolir cancelamento estrutural: relançar para parar o fetch em trânsito.
            throw e
        } catch (e: IOException) {
            RefreshResult.Offline
        } catch (t: Exception) {
            // Only the exception class name is logged, never its message.
            logger.log("error", "Falha ao carregar playlists: ${t.javaClass.simpleName}", "error")
            RefreshResult.Failed("Não foi possível carregar as playlists.")
        }
    }

    /**
     * Carrega a seleção do servidor vinda do GET de configuração.
     * NUNCA regride (o resolver decide) e não derruba a pendência local.
     */
    fun onConfigSelection(selection: SelectionInfo) {
        bind()
        applySelection(selection)
    }

    /**
     * Única ação de compatibilidade: troca de playlist.
     * Confirma pela resposta do servidor; sem rede, a escolha fica pendente.
     */
    suspend fun select(playlistId: Long): SelectResult = writeLock.withLock {
        bind()
        val snap = store.current
        // Pré-checagem contra o catálogo local: playlist ausente é recusada sem ir à rede.
        if (snap.catalog.none { it.id == playlistId }) {
            return@withLock SelectResult.Rejected(
                FailureKind.UNAVAILABLE,
                "Esta playlist não está mais disponível."
            )
        }
        val confirmed = snap.confirmed
        // A pending choice forces a POST even for the confirmed playlist, so re-picking it
        // replaces a different pending choice.
        if (confirmed?.isActive == true && confirmed.playlistId == playlistId && snap.pending == null) {
            return@withLock SelectResult.AlreadySelected
        }
        val pending = PendingSelection(
            playlistId = playlistId,
            requestId = UUID.randomUUID().toString(),
            baseVersion = confirmed?.version ?: 0,
            createdAtMs = System.currentTimeMillis(),
        )
        attempt(pending)
    }

    /** Reenvia a escolha pendente, se houver, sob o mesmo lock das seleções. */
    suspend fun flushPending() = writeLock.withLock { flushPendingLocked() }

    private suspend fun flushPendingLocked() {
        bind()
        val pending = store.current.pending ?: return

        // Expiry is checked before any network call, so an expired choice is dropped even while
        // offline.
        if (PlaylistStateResolver.isPendingExpired(pending, System.currentTimeMillis())) {
            store.clearPending()
            _notice.value = "A escolha feita sem internet expirou. Escolha a playlist novamente."
            return
        }

        // refresh() never takes writeLock, and kotlinx Mutex is not reentrant, so calling it here
        // while holding the lock does not deadlock. A Failed refresh also keeps the pending
        // choice, not only Offline.
        val refreshed = refresh()
        if (refreshed == RefreshResult.Offline || refreshed is RefreshResult.Failed) {
            // Sem internet de verdade: mantém a pendência para o próximo sync.
            return
        }
        // Superseded: outro GET mais novo entregou o estado; prossegue com ele.
        val current = store.current

        // A playlist pendente saiu do catálogo: descarta a pendência.
        if (current.catalog.none { it.id == pending.playlistId }) {
            store.clearPending()
            _notice.value = "A playlist escolhida sem internet não está mais disponível."
            logger.log(
                "sync",
                "Escolha pendente descartada: playlist indisponível.",
                "warning"
            )
            return
        }

        // Replay com o MESMO requestId e a baseVersion ORIGINAL (nunca a atual).
        val result = attempt(pending)
        if (result is SelectResult.Rejected) {
            // Comunica a rejeição; conflito tem mensagem própria.
            _notice.value = when (result.kind) {
                FailureKind.CONFLICT -> "A configuração mudou enquanto você estava sem internet. Escolha novamente."
                else -> result.message
            }
        }
    }

    /**
     * Uma tentativa de POST. Sem rede ou com falha temporária retorna Pending (tentará depois);
     * rejeição definitiva descarta a pendência.
     */
    private suspend fun attempt(pending: PendingSelection): SelectResult {
        val res = try {
            api.selectPlaylist(
                SelectRequest(
                    playlistId = pending.playlistId,
                    baseVersion = pending.baseVersion,
                    requestId = pending.requestId,
                )
            )
        } catch (e: CancellationException) {
            // Nunca engolir cancelamento: relançar para não marcar a escolha como confirmada
            // nem esconder um cancelamento estrutural.
            throw e
        } catch (e: IOException) {
            // Sem rede: mantém a pendência para o próximo sync e MESMO requestId.
            store.savePending(pending)
            logger.log(
                "network",
                "Escolha de playlist salva como pendente (sem conexão).",
                "warning"
            )
            return SelectResult.Pending
        } catch (e: Exception) {
            return SelectResult.Rejected(
                FailureKind.TEMPORARY,
                "Não foi possível concluir agora. Tente novamente."
            )
        }
        return when {
            res.isSuccessful && res.body()?.success == true -> {
                val sel = res.body()?.data?.selection?.toInfo()
                // A success that does not confirm this exact playlist as active is not applied.
                // The stored pending choice is left as it was.
                if (sel == null || !sel.isActive || sel.playlistId != pending.playlistId) {
                    SelectResult.Rejected(
                        FailureKind.TEMPORARY,
                        "Não foi possível confirmar a escolha. Tente novamente."
                    )
                } else {
                    applySelection(sel)
                    store.clearPending()
                    logger.log(
                        "sync",
                        "Playlist ${pending.playlistId} confirmada pelo servidor (v${sel.version})."
                    )
                    // If the server omits "changed", it is reported as true.
                    SelectResult.Confirmed(sel, res.body()?.data?.changed ?: true)
                }
            }

            else -> {
                // The error body can be read only once, so it is parsed here a single time and
                // reused for code, message and selection.
                val body = parseError(res)
                val kind = PlaylistErrorMapper.map(res.code(), body?.code)
                val message = body?.message?.takeIf { it.isNotBlank() }
                    ?: defaultMessage(kind)

                // Retryable kinds keep the same PendingSelection, so the replay reaches the server
                // with the same requestId.
                if (PlaylistErrorMapper.isRetryable(kind)) {
                    // Falha temporária: pendência e requestId preservados para tentar depois.
                    store.savePending(pending)
                    logger.log(
                        "network",
                        "Servidor indisponível; escolha de playlist mantida como pendente.",
                        "warning"
                    )
                    SelectResult.Pending
                } else {
                    // Falha definitiva: descarta a pendência e NUNCA a marca como confirmada.
                    store.clearPending()
                    // A rejection may carry the server's current selection; it still goes through
                    // the resolver, so it cannot regress the confirmed state.
                    body?.data?.selection?.toInfo()?.let { applySelection(it) }
                    logger.log(
                        "sync",
                        "Escolha de playlist rejeitada ($kind).",
                        "warning"
                    )
                    SelectResult.Rejected(kind, message)
                }
            }
        }
    }

    /** Aplica seleção recebida somente se o resolver permitir (monotônico, sem regressão). */
    private fun applySelection(incoming: SelectionInfo) {
        // Every confirmed write passes this check, whether it comes from GET, config or POST.
        if (PlaylistStateResolver.shouldApply(store.current.confirmed, incoming)) {
            store.saveConfirmed(incoming)
        }
    }

    private fun parseError(res: Response<*>): ApiErrorBody? {
        return try {
            // Any parse or read failure yields null, so callers fall back to default messages.
            res.errorBody()?.string()?.let { gson.fromJson(it, ApiErrorBody::class.java) }
        } catch (e: Exception) {
            null
        }
    }

    private fun errorMessage(res: Response<*>, fallback: String): String {
        val msg = parseError(res)?.message
        return if (msg.isNullOrBlank()) fallback else msg
    }

    /** Mensagem segura (PT-BR) por tipo de falha. Nunca credencial nem corpo bruto. */
    private fun defaultMessage(kind: FailureKind): String = when (kind) {
        FailureKind.CONFLICT -> "A configuração mudou. Atualize a lista e escolha novamente."
        FailureKind.UNAVAILABLE -> "Esta playlist não está mais disponível."
        FailureKind.NOT_READY -> "Esta playlist ainda não tem músicas prontas."
        FailureKind.RATE_LIMITED -> "Muitas trocas em pouco tempo. Aguarde alguns minutos."
        FailureKind.INACTIVE -> "Este cadastro está inativo. Fale com o suporte."
        FailureKind.INVALID -> "Pedido inválido."
        FailureKind.SESSION -> "Sessão inválida. O aparelho será reconectado."
        FailureKind.TEMPORARY -> "Não foi possível concluir agora. Tente novamente."
    }

    private companion object {
        const val PAGE_SIZE = 100
        const val MAX_PAGES = 5
    }
}
