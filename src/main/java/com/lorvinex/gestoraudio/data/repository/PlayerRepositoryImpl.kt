/*
 * Activates this device as a player through one of three API calls, each passed as a lambda to one
 * shared helper that runs it on the IO dispatcher. On a complete success envelope the helper
 * records the player binding, clears local state when the identity changed, updates client name
 * and trial time, clears the notice and stores player id and token. Every other outcome becomes a
 * failed Result carrying a message.
 */
package com.lorvinex.gestoraudio.data.repository

import com.google.gson.JsonParser
import com.lorvinex.gestoraudio.core.network.GestorAudioApi
import com.lorvinex.gestoraudio.core.security.AuthManager
import com.lorvinex.gestoraudio.core.security.IdentityChange
import com.lorvinex.gestoraudio.core.session.PlayerLocalState
import com.lorvinex.gestoraudio.core.settings.SettingsStore
import com.lorvinex.gestoraudio.data.models.network.ActivateData
import com.lorvinex.gestoraudio.data.models.network.ActivateInAccountRequest
import com.lorvinex.gestoraudio.data.models.network.ActivateRequest
import com.lorvinex.gestoraudio.data.models.network.ApiEnvelope
import com.lorvinex.gestoraudio.data.models.network.StartTrialRequest
import com.lorvinex.gestoraudio.domain.repository.PlayerRepository
import java.io.IOException
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

@Singleton
class PlayerRepositoryImpl @Inject constructor(
    private val api: GestorAudioApi,
    private val authManager: AuthManager,
    private val settings: SettingsStore,
    private val localState: PlayerLocalState
) : PlayerRepository {

    /**
     * Every activation request includes the device UUID from AuthManager.
     */
    override suspend fun activatePlayer(activationCode: String, osInfo: String): Result<Unit> =
        activateWith { api.activate(ActivateRequest(activationCode, osInfo, authManager.getDeviceUUID())) }

    override suspend fun activatePlayerInAccount(activationCode: String, osInfo: String): Result<Unit> =
        activateWith {
            api.accountActivatePlayer(
                ActivateInAccountRequest(activationCode, osInfo, authManager.getDeviceUUID())
            )
        }

    /**
     * Only the trial flow overrides the fallback text used when the server sends no readable
     * message.
     */
    override suspend fun startFreeTrial(osInfo: String): Result<Unit> =
        activateWith(
            errorFallback = { "Não foi possível liberar o teste agora (HTTP $it)." }
        ) { api.accountStartTrial(StartTrialRequest(osInfo, authManager.getDeviceUUID())) }

    /** Executa a requisição de ativação em IO e persiste o vínculo retornado. */
    private suspend fun activateWith(
        errorFallback: (Int) -> String = { "Código inválido ou expirado (HTTP $it)." },
        request: suspend () -> Response<ApiEnvelope<ActivateData>>
    ): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val response = request()
            val body = response.body()
            val data = body?.data

            // An HTTP 200 with success false, a null data object or a blank token is treated as a
            // failure.
            if (response.isSuccessful && body != null && body.success && data != null && !data.token.isNullOrBlank()) {
                // Se a identidade do player mudou em relação à salva, apaga o estado local
                // do player anterior antes de gravar os dados novos.
                val identityChange =
                    authManager.bindPlayer(data.uuid, data.playerCode, data.playerName)
                if (identityChange != IdentityChange.SAME) {
                    localState.wipe()
                }
                data.clientName?.let { settings.clientName = it }
                // Segundos restantes do teste só quando ativo; caso contrário null.
                settings.setTrialSecondsLeft(data.trial?.takeIf { it.active }?.secondsLeft)
                authManager.setNotice(null)
                authManager.savePlayerId(data.playerId)
                // The token is written only after the binding, settings and player id are stored.
                authManager.saveToken(data.token)
                Result.success(Unit)
            } else {
                // A message in the parsed body takes precedence. Otherwise the raw error body is
                // parsed, so a 404 with an empty error body yields the default fallback for status
                // 404.
                val msg = body?.message ?: extractError(response.errorBody()?.string(), response.code(), errorFallback)
                Result.failure(Exception(msg))
            }
        } catch (e: CancellationException) {
            // This catch must stay ahead of the generic Exception catch below, or that catch would
            // handle cancellation.
            throw e // jamais engole cancelamento
        } catch (e: IOException) {
            // This covers network failures from the call and from reading the error body.
            Result.failure(Exception("Sem conexão com o servidor. Verifique a URL e a internet."))
        } catch (e: Exception) {
            // Any other exception is returned unchanged as the failure.
            Result.failure(e)
        }
    }

    /** Extrai `{ "message": ... }` do corpo de erro de forma segura (nunca lança). */
    private fun extractError(raw: String?, status: Int, fallback: (Int) -> String): String =
        try {
            // A body that is not a JSON object, or a JSON null message, throws and lands in the
            // catch, which also falls back to the status text.
            if (raw.isNullOrBlank()) fallback(status)
            else JsonParser.parseString(raw).asJsonObject.get("message")?.asString ?: fallback(status)
        } catch (_: Exception) {
            fallback(status)
        }
}
