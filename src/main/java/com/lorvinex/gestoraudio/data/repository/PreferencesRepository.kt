/*
 * Reads and writes the playlist programming kept on the server: the gap between insertions, which
 * tracks and insertions play, and automatic playlist rotation. Every call goes through
 * GestorAudioApi and turns the reply into a result type. A non-success status or a missing body
 * becomes a mapped failure, an IOException becomes Offline or Pending, and any other exception
 * becomes a TEMPORARY failure, while CancellationException is always rethrown. All writes and the
 * interval reconciliation share one Mutex, so they never overlap; the track, insertion and
 * rotation loads run without it. Only the interval is optimistic: SettingsStore holds a visible
 * mirror plus a pending value, where 0 means nothing is waiting.
 */
package com.lorvinex.gestoraudio.data.repository

import android.content.Context
import com.google.gson.Gson
import com.lorvinex.gestoraudio.core.monitoring.AppLogger
import com.lorvinex.gestoraudio.core.network.GestorAudioApi
import com.lorvinex.gestoraudio.core.playlist.PlaylistScreenLogic
import com.lorvinex.gestoraudio.core.playlist.RotationInterval
import com.lorvinex.gestoraudio.core.prefs.EnergyDay
import com.lorvinex.gestoraudio.core.prefs.EnergyLogic
import com.lorvinex.gestoraudio.core.prefs.InsertionChoice
import com.lorvinex.gestoraudio.core.prefs.InsertionItem
import com.lorvinex.gestoraudio.core.prefs.InsertionLevel
import com.lorvinex.gestoraudio.core.prefs.InsertionSelectionLogic
import com.lorvinex.gestoraudio.core.prefs.IntervalLogic
import com.lorvinex.gestoraudio.core.prefs.PrefsErrorMapper
import com.lorvinex.gestoraudio.core.prefs.PrefsFailure
import com.lorvinex.gestoraudio.core.prefs.TrackItem
import com.lorvinex.gestoraudio.core.settings.SettingsStore
import com.lorvinex.gestoraudio.data.models.network.ApiErrorBody
import com.lorvinex.gestoraudio.data.models.network.InsertionChoiceDto
import com.lorvinex.gestoraudio.data.models.network.InsertionsData
import com.lorvinex.gestoraudio.data.models.network.RotationData
import com.lorvinex.gestoraudio.data.models.network.SaveInsertionsRequest
import com.lorvinex.gestoraudio.data.models.network.SaveTracksRequest
import com.lorvinex.gestoraudio.data.models.network.SetIntervalRequest
import com.lorvinex.gestoraudio.data.models.network.SetRotationRequest
import com.lorvinex.gestoraudio.data.models.network.TracksData
import com.lorvinex.gestoraudio.workers.WorkScheduler
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import retrofit2.Response

/**
 * Programação escolhida no servidor: intervalo entre inserções, músicas,
 * inserções e troca automática de playlist.
 *
 * As escritas vão para o servidor; depois de escrever, a tela recebe o que o
 * servidor devolveu no corpo da resposta.
 */
@Singleton
class PreferencesRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val api: GestorAudioApi,
    private val settings: SettingsStore,
    private val logger: AppLogger,
) {
    // Serializa as escritas remotas e a reconciliação do intervalo.
    private val lock = Mutex()
    /**
     * Used only by parseError to decode error bodies into ApiErrorBody.
     */
    private val gson = Gson()

    // ------------------------------------------- intervalo entre inserções

    /**
     * Atualiza o espelho visível do intervalo a partir do GET e reconcilia
     * uma escrita pendente.
     */
    suspend fun refreshInterval() {
        // Holding the lock stops a refresh from reading the server while setInterval is between
        // updating the mirror and sending the value.
        lock.withLock {
            // A pending write is resent instead of reading the server; a GET here would overwrite
            // the user's unsent choice with the old server value. After the flush it returns
            // without a GET, whatever the flush outcome.
            if (settings.getInsertionIntervalPending() != 0) {
                flushPendingLocked()
                return
            }
            try {
                val res = api.getPreferences()
                // Any link in this chain may be null, so valor is null when the body, data or
                // field is missing.
                val valor = res.body()?.data?.insertionInterval?.value
                // The mirror changes only when the request succeeded and the value passes
                // IntervalLogic.isValid; otherwise the local value stays.
                if (res.isSuccessful && IntervalLogic.isValid(valor)) {
                    settings.setInsertionInterval(valor!!)
                }
            } catch (e: CancellationException) {
                // Rethrown so coroutine cancellation propagates instead of being swallowed by the
                // generic catch below.
                throw e
            } catch (e: Exception) {
                // Falha na leitura: o espelho local continua como está.
            }
        }
    }

    /**
     * Salva o intervalo. Otimista: muda o espelho na hora e envia ao
     * servidor; sem conexão, o valor fica pendente.
     */
    suspend fun setInterval(n: Int): PrefResult {
        lock.withLock {
            // Validation comes before any state change, so an invalid number leaves both the
            // mirror and the pending value untouched.
            if (!IntervalLogic.isValid(n)) {
                return PrefResult.Rejected(
                    PrefsFailure.REJECTED,
                    "Escolha um número de 1 a 10."
                )
            }
            // The previous mirror value is kept so a server rejection can restore it.
            val anterior = settings.insertionInterval.value
            settings.setInsertionInterval(n)
            // This skips the network only when nothing changes. For example, with the mirror at 3
            // and nothing pending, setInterval(3) returns Confirmed without a request. With 5
            // still pending from an offline save, setInterval(5) resends.
            if (anterior == n && settings.getInsertionIntervalPending() == 0) {
                return PrefResult.Confirmed
            }
            // The value is marked pending before sending, so a network failure or a retryable
            // error leaves it for refreshInterval or flushPending to resend.
            settings.setInsertionIntervalPending(n)
            return sendInterval(n, revertTo = anterior)
        }
    }

    /** Reconcilia, a pedido, o envio que ficou pendente por falta de conexão. */
    suspend fun flushPending() = lock.withLock { flushPendingLocked() }

    /**
     * The caller must already hold the lock. Mutex is not reentrant, so refreshInterval calls this
     * variant rather than flushPending, which would suspend forever on the lock it already holds.
     */
    private suspend fun flushPendingLocked() {
        val pendente = settings.getInsertionIntervalPending()
        // A value of 0 marks that no write is waiting.
        if (pendente == 0) return
        // Na fila não há nada para desfazer: o espelho já mostra o valor do
        // usuário.
        sendInterval(pendente, revertTo = null)
    }

    /**
     * There are three outcomes. Success clears the pending value. A network failure or retryable
     * error keeps it and returns Pending. A rejection clears it and restores revertTo when one is
     * given.
     */
    private suspend fun sendInterval(n: Int, revertTo: Int?): PrefResult {
        val res = try {
            api.setInsertionInterval(SetIntervalRequest(n))
        } catch (e: CancellationException) {
            throw e
        } catch (e: IOException) {
            // Sem rede: não há resposta HTTP, então não há o que interpretar.
            logger.log(
                "network",
                "Intervalo entre inserções salvo como pendente (sem conexão).",
                "warning"
            )
            // Returns before any status handling, so the pending value stays set.
            return PrefResult.Pending
        } catch (e: Exception) {
            // Other exceptions also keep the value pending, but unlike IOException they are not
            // logged.
            return PrefResult.Pending
        }

        if (res.isSuccessful) {
            // The pending value is cleared first, then the mirror is set to what the server
            // accepted.
            settings.setInsertionIntervalPending(0)
            settings.setInsertionInterval(n)
            logger.log(
                "sync",
                "Intervalo entre inserções confirmado pelo servidor: $n."
            )
            // Requests an immediate background sync so the confirmed interval reaches the rest of
            // the app.
            WorkScheduler.syncNow(context)
            return PrefResult.Confirmed
        }

        // Reads the server's error JSON, if any, to get its code and message.
        val corpo = parseError(res)
        // Combines the HTTP status and the body's error code into a PrefsFailure category.
        val motivo = PrefsErrorMapper.map(res.code(), corpo?.code)
        if (PrefsErrorMapper.isRetryable(motivo)) {
            // Indisponibilidade temporária: o valor continua pendente e o
            // espelho segue o que o usuário escolheu.
            logger.log(
                "network",
                "Servidor indisponível; intervalo mantido como pendente.",
                "warning"
            )
            // The pending value remains set and the mirror keeps the user's choice.
            return PrefResult.Pending
        }
        // Rejeição: nada foi salvo no servidor. Desfaz o espelho.
        settings.setInsertionIntervalPending(0)
        // From setInterval, the mirror goes back to the earlier value: saving 4 over 2 and being
        // rejected shows 2 again. From flushPendingLocked, revertTo is null, so the mirror keeps
        // the rejected value.
        if (revertTo != null) settings.setInsertionInterval(revertTo)
        logger.log(
            "sync",
            "Intervalo entre inserções recusado ($motivo).",
            "warning"
        )
        // A non-blank server message is preferred; otherwise the category's default text is used.
        return PrefResult.Rejected(motivo, corpo?.message?.takeIf { it.isNotBlank() }
            ?: PrefsErrorMapper.defaultMessage(motivo))
    }

    // -------------------------------------------------------------- músicas

    suspend fun loadTracks(): TracksLoad {
        // Read-only and taken without the lock, so it can run while a save is in progress.
        return try {
            val res = api.getProgrammingTracks()
            val data = res.body()?.data
            // A successful status with no data also counts as a failure. Then errorBody is usually
            // absent and the default message applies.
            if (!res.isSuccessful || data == null) {
                val corpo = parseError(res)
                val motivo = PrefsErrorMapper.map(res.code(), corpo?.code)
                TracksLoad.Failed(
                    motivo, corpo?.message?.takeIf { it.isNotBlank() }
                        ?: PrefsErrorMapper.defaultMessage(motivo)
                )
            } else {
                TracksLoad.Success(toList(data))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: IOException) {
            // Offline carries no reason; the caller decides how to present it.
            TracksLoad.Offline
        } catch (e: Exception) {
            // Only the exception's class name is logged, not its message.
            logger.log(
                "error",
                "Falha ao carregar as músicas: ${e.javaClass.simpleName}",
                "error"
            )
            TracksLoad.Failed(
                PrefsFailure.TEMPORARY, PrefsErrorMapper.defaultMessage(PrefsFailure.TEMPORARY)
            )
        }
    }

    /**
     * Salva as músicas desligadas, enviadas em ordem crescente de id.
     */
    suspend fun saveTracks(disabled: Set<Long>): TracksSave = lock.withLock {
        try {
            // Sorting makes the request body the same for a given set, whatever its iteration
            // order.
            val res = api.saveProgrammingTracks(SaveTracksRequest(disabled.sorted()))
            val data = res.body()?.data
            if (!res.isSuccessful || data == null) {
                val corpo = parseError(res)
                val motivo = PrefsErrorMapper.map(res.code(), corpo?.code)
                TracksSave.Rejected(
                    motivo, corpo?.message?.takeIf { it.isNotBlank() }
                        ?: PrefsErrorMapper.defaultMessage(motivo)
                )
            } else {
                logger.log(
                    "sync",
                    "Músicas da programação atualizadas: ${disabled.size} desligadas."
                )
                // The returned list, not the request, is what the caller shows as saved.
                WorkScheduler.syncNow(context)
                // A resposta devolve a verdade salva — a tela usa estes bytes.
                TracksSave.Saved(toList(data))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: IOException) {
            TracksSave.Offline
        } catch (e: Exception) {
            logger.log(
                "error",
                "Falha ao salvar as músicas: ${e.javaClass.simpleName}",
                "error"
            )
            TracksSave.Rejected(
                PrefsFailure.TEMPORARY, PrefsErrorMapper.defaultMessage(PrefsFailure.TEMPORARY)
            )
        }
    }

    /**
     * Ids of 0 or less are dropped. A blank title becomes "Música <id>" and a null duration
     * becomes 0. A track counts as disabled only when enabled is exactly false, so a null value
     * plays. For example, ids 0, 7 (enabled null) and 9 (enabled false) give tracks 7 and 9, with
     * only 9 disabled.
     */
    private fun toList(data: TracksData): TrackList {
        val itens = (data.tracks ?: emptyList()).filter { it.id > 0L }
        return TrackList(
            tracks = itens.map { dto ->
                TrackItem(
                    id = dto.id,
                    title = dto.title?.takeIf { it.isNotBlank() } ?: "Música ${dto.id}",
                    durationSec = dto.duration ?: 0,
                )
            },
            // A verdade vem da própria lista: desligada explicitamente = não roda.
            disabled = itens.filter { it.enabled == false }.map { it.id }.toSet(),
            truncated = data.truncated == true,
        )
    }

    // --------------------------------------------------------- inserções

    suspend fun loadInsertions(): InsertionsLoad {
        // Same structure as loadTracks, also taken without the lock.
        return try {
            val res = api.getProgrammingInsertions()
            val data = res.body()?.data
            if (!res.isSuccessful || data == null) {
                val corpo = parseError(res)
                val motivo = PrefsErrorMapper.map(res.code(), corpo?.code)
                InsertionsLoad.Failed(
                    motivo, corpo?.message?.takeIf { it.isNotBlank() }
                        ?: PrefsErrorMapper.defaultMessage(motivo)
                )
            } else {
                InsertionsLoad.Success(toInsertions(data))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: IOException) {
            InsertionsLoad.Offline
        } catch (e: Exception) {
            logger.log(
                "error",
                "Falha ao carregar as inserções: ${e.javaClass.simpleName}",
                "error"
            )
            InsertionsLoad.Failed(
                PrefsFailure.TEMPORARY, PrefsErrorMapper.defaultMessage(PrefsFailure.TEMPORARY)
            )
        }
    }

    /**
     * Salva a seleção de inserções. A resposta é a verdade do servidor.
     */
    suspend fun saveInsertions(
        current: Map<Long, InsertionChoice>
    ): InsertionsSave = lock.withLock {
        try {
            // InsertionSelectionLogic builds the request as (id, enabled, level) triples, which
            // are copied field by field into DTOs.
            val corpoRequest = InsertionSelectionLogic.toRequest(current)
                .map {
                    InsertionChoiceDto(
                        id = it.first,
                        enabled = it.second,
                        level = it.third,
                    )
                }
            // The body returned here replaces what the caller had, per the class contract.
            val res = api.saveProgrammingInsertions(SaveInsertionsRequest(corpoRequest))
            val data = res.body()?.data
            if (!res.isSuccessful || data == null) {
                val corpo = parseError(res)
                val motivo = PrefsErrorMapper.map(res.code(), corpo?.code)
                InsertionsSave.Rejected(
                    motivo, corpo?.message?.takeIf { it.isNotBlank() }
                        ?: PrefsErrorMapper.defaultMessage(motivo)
                )
            } else {
                logger.log("sync", "Inserções da programação atualizadas.")
                // Like the other confirmed writes, this starts a background sync right away.
                WorkScheduler.syncNow(context)
                InsertionsSave.Saved(toInsertions(data))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: IOException) {
            InsertionsSave.Offline
        } catch (e: Exception) {
            logger.log(
                "error",
                "Falha ao salvar as inserções: ${e.javaClass.simpleName}",
                "error"
            )
            InsertionsSave.Rejected(
                PrefsFailure.TEMPORARY, PrefsErrorMapper.defaultMessage(PrefsFailure.TEMPORARY)
            )
        }
    }

    /**
     * Uses the same id filter as tracks. Unknown or missing levels fall back to NORMAL, and a null
     * enabled means on. If an id repeats, items keeps both entries while associate keeps only the
     * last choice. A null interval becomes IntervalLogic.DEFAULT, and any value is clamped.
     */
    private fun toInsertions(data: InsertionsData): InsertionList {
        val dtos = (data.items ?: emptyList()).filter { it.id > 0L }
        val itens = dtos.map { dto ->
            InsertionItem(
                id = dto.id,
                title = dto.title?.takeIf { it.isNotBlank() } ?: "Inserção ${dto.id}",
                type = dto.type.orEmpty(),
                durationSec = dto.duration ?: 0,
                source = dto.source.orEmpty(),
                defaultLevel = InsertionLevel.from(dto.defaultLevel) ?: InsertionLevel.NORMAL,
            )
        }
        val choices = dtos.associate { dto ->
            dto.id to InsertionChoice(
                enabled = dto.enabled ?: true,
                level = InsertionLevel.from(dto.level) ?: InsertionLevel.NORMAL,
            )
        }
        return InsertionList(
            items = itens,
            choices = choices,
            interval = IntervalLogic.clamp(data.interval ?: IntervalLogic.DEFAULT),
        )
    }

    // ------------------------------------------------------------ rotação

    suspend fun loadRotation(): RotationLoad {
        // Unlike the track and insertion loads, unexpected exceptions here are not logged.
        return try {
            val res = api.getPlaylistRotation()
            val data = res.body()?.data
            if (!res.isSuccessful || data == null) {
                val corpo = parseError(res)
                val motivo = PrefsErrorMapper.map(res.code(), corpo?.code)
                RotationLoad.Failed(
                    motivo, corpo?.message?.takeIf { it.isNotBlank() }
                        ?: PrefsErrorMapper.defaultMessage(motivo)
                )
            } else {
                RotationLoad.Success(toRotation(data))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: IOException) {
            RotationLoad.Offline
        } catch (e: Exception) {
            // A generic failure maps to TEMPORARY with its default message.
            RotationLoad.Failed(
                PrefsFailure.TEMPORARY, PrefsErrorMapper.defaultMessage(PrefsFailure.TEMPORARY)
            )
        }
    }

    /**
     * Liga ou desliga a troca automática de playlist; intervalo e ids das
     * playlists são opcionais.
     */
    suspend fun setRotation(
        enabled: Boolean,
        interval: String? = null,
        playlistIds: List<Long>? = null,
    ): RotationSet = lock.withLock {
        // A null interval or playlistIds is sent as given; the request's serialization decides
        // whether it is omitted.
        try {
            val res = api.setPlaylistRotation(
                SetRotationRequest(
                    enabled = enabled,
                    interval = interval,
                    playlistIds = playlistIds,
                ),
            )
            val data = res.body()?.data
            if (!res.isSuccessful || data == null) {
                val corpo = parseError(res)
                val motivo = PrefsErrorMapper.map(res.code(), corpo?.code)
                RotationSet.Rejected(
                    motivo, corpo?.message?.takeIf { it.isNotBlank() }
                        ?: PrefsErrorMapper.defaultMessage(motivo)
                )
            } else {
                // This write does not call WorkScheduler.syncNow, unlike the interval, track and
                // insertion saves.
                logger.log(
                    "sync",
                    "Troca automática de playlist: ${if (enabled) "ligada" else "desligada"}."
                )
                RotationSet.Saved(toRotation(data))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: IOException) {
            RotationSet.Offline
        } catch (e: Exception) {
            RotationSet.Rejected(
                PrefsFailure.TEMPORARY, PrefsErrorMapper.defaultMessage(PrefsFailure.TEMPORARY)
            )
        }
    }

    /**
     * Rotation counts as on only when the server says true. Blank style names are dropped, and the
     * energy list is passed through EnergyLogic.normalize.
     */
    private fun toRotation(data: RotationData): RotationState {
        val ativa = data.enabled == true
        val estilos = (data.favoriteStyles ?: emptyList()).filter { it.isNotBlank() }
        val items = (data.energyTimeline ?: emptyList()).map {
            EnergyDay(day = it.day, name = it.name.orEmpty(), level = it.level, label = it.label)
        }
        val timeline = EnergyLogic.normalize(items)
        // Null becomes 0 and the value is limited to 0..7: 9 becomes 7, and -1 becomes 0.
        val hoje = (data.today ?: 0).coerceIn(0, 7)
        // A missing or blank interval key falls back to "day".
        val rotacaoServidor = data.interval?.takeIf { it.isNotBlank() } ?: "day"
        val intervalsDto = data.intervals.orEmpty().map {
            RotationInterval(
                key = it.key.orEmpty(),
                label = it.label.orEmpty(),
            )
        }
        // The server's interval options, with null keys and labels turned into empty strings, go
        // through PlaylistScreenLogic.intervals.
        val rotacaoCopys = PlaylistScreenLogic.intervals(intervalsDto)
        // Non-positive ids are dropped and duplicates removed while keeping first order: [3, 0, 3,
        // 5] becomes [3, 5].
        val playlistIds = (data.playlistIds ?: emptyList())
            .filter { it > 0L }
            .distinct()
        return RotationState(
            enabled = ativa,
            favoriteStyles = estilos,
            energy = timeline,
            today = hoje,
            interval = rotacaoServidor,
            intervals = rotacaoCopys,
            playlistIds = playlistIds,
        )
    }

    /**
     * The error body can be read only once per response. Any read or JSON failure yields null, and
     * callers then fall back to the default message for the mapped category.
     */
    private fun parseError(res: Response<*>): ApiErrorBody? = try {
        res.errorBody()?.string()?.let { gson.fromJson(it, ApiErrorBody::class.java) }
    } catch (e: Exception) {
        null
    }
}
