/*
 * Repository for the customer account area: sign-in, registration, password reset, fetching the
 * current account and logout. Each network method runs on the IO dispatcher and first normalizes
 * the server URL. An invalid URL fails at once; a valid one is written to settings before the
 * request starts. Requests returning an account go through `call`, which unwraps the ApiEnvelope,
 * stores a non-blank token and client name, and turns every failure into `Result.failure` with a
 * user-facing message. Logout always clears the local account, whether or not the server call
 * works.
 */
package com.lorvinex.gestoraudio.data.repository

import android.os.Build
import com.google.gson.JsonParser
import com.lorvinex.gestoraudio.core.network.GestorAudioApi
import com.lorvinex.gestoraudio.core.security.AuthManager
import com.lorvinex.gestoraudio.core.settings.SettingsStore
import com.lorvinex.gestoraudio.data.models.network.AccountData
import com.lorvinex.gestoraudio.data.models.network.AccountLoginRequest
import com.lorvinex.gestoraudio.data.models.network.AccountRegisterRequest
import com.lorvinex.gestoraudio.data.models.network.ApiEnvelope
import com.lorvinex.gestoraudio.data.models.network.ForgotPasswordRequest
import java.io.IOException
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

/**
 * Camada do app para a Área do Cliente. Registro e login enviam device_uuid e
 * device_info junto com as credenciais.
 */
@Singleton
class AccountRepository @Inject constructor(
    private val api: GestorAudioApi,
    private val authManager: AuthManager,
    private val settings: SettingsStore,
) {

    private fun deviceInfo(): String =
        "${Build.MANUFACTURER} ${Build.MODEL} (Android ${Build.VERSION.RELEASE})"

    /**
     * Login sends the device UUID and description, so sign-in is tied to this device.
     */
    suspend fun login(login: String, password: String, serverUrl: String): Result<AccountData> = withContext(Dispatchers.IO) {
        // When `normalizeBaseUrl` returns null, the failure is returned before settings change or
        // any request goes out.
        val base = SettingsStore.normalizeBaseUrl(serverUrl)
            ?: return@withContext Result.failure(Exception("URL do servidor inválida. Informe o endereço do site com https://."))
        settings.baseUrl = base
        call {
            // The same trimmed input goes into both `identifier` and `cpf`, so the user can type
            // either value in one field.
            api.accountLogin(
                AccountLoginRequest(
                    identifier = login.trim(), cpf = login.trim(), password = password,
                    deviceUuid = authManager.getDeviceUUID(), deviceInfo = deviceInfo(),
                ),
            )
        }
    }

    suspend fun register(
        name: String,
        email: String,
        cpf: String,
        password: String,
        serverUrl: String,
        acceptTerms: Boolean = false,
    ): Result<AccountData> = withContext(Dispatchers.IO) {
        // Same URL check and settings write as login.
        val base = SettingsStore.normalizeBaseUrl(serverUrl)
            ?: return@withContext Result.failure(Exception("URL do servidor inválida. Informe o endereço do site com https://."))
        settings.baseUrl = base
        call {
            // O mesmo valor de password alimenta os dois campos esperados pelo servidor.
            api.accountRegister(
                AccountRegisterRequest(
                    name = name.trim(),
                    email = email.trim(),
                    password = password,
                    passwordConfirm = password,
                    cpf = cpf,
                    deviceUuid = authManager.getDeviceUUID(),
                    deviceInfo = deviceInfo(),
                    acceptTerms = acceptTerms,
                ),
            )
        }
    }

    /** Pede o e-mail de troca de senha. */
    suspend fun forgotPassword(email: String, serverUrl: String): Result<String> = withContext(Dispatchers.IO) {
        // Same URL check as login and register.
        val base = SettingsStore.normalizeBaseUrl(serverUrl)
            ?: return@withContext Result.failure(Exception("URL do servidor inválida. Informe o endereço do site com https://."))
        settings.baseUrl = base
        // `saveToken = false` keeps the stored session as it is. A null server message is replaced
        // by the default success text.
        call(saveToken = false) { api.accountForgotPassword(ForgotPasswordRequest(email.trim())) }
            .map { it.message ?: "Enviamos o link para criar uma senha nova. Veja também a caixa de spam." }
    }

    /** Busca os dados atuais da conta. */
    suspend fun me(): Result<AccountData> = withContext(Dispatchers.IO) {
        // The token is not saved again here, but a non-blank client name returned by the server
        // still updates settings.
        call(saveToken = false) { api.accountMe() }
    }

    suspend fun logout(): Result<Unit> = withContext(Dispatchers.IO) {
        // Cancellation is rethrown. Any other failure, network or server, is ignored so the local
        // logout below still runs.
        try { api.accountLogout() } catch (e: CancellationException) { throw e } catch (e: Exception) { }
        authManager.clearAccount()
        Result.success(Unit)
    }

    /**
     * Shared request wrapper. `saveToken` only controls token storage; the client-name update
     * always runs on success.
     */
    private suspend inline fun call(
        saveToken: Boolean = true,
        request: suspend () -> Response<ApiEnvelope<AccountData>>,
    ): Result<AccountData> {
        return try {
            val response = request()
            val body = response.body()
            // All four checks must pass. An HTTP 200 whose envelope has `success = false` or null
            // `data` takes the failure branch.
            if (response.isSuccessful && body != null && body.success && body.data != null) {
                val data = body.data
                if (saveToken) {
                    // A null or blank token leaves any stored token as it is. The account notice
                    // is cleared only when a new token is saved.
                    data.token?.takeIf { it.isNotBlank() }?.let {
                        authManager.setAccountNotice(null)
                        authManager.saveAccountToken(it)
                    }
                }
                data.client?.name?.takeIf { it.isNotBlank() }?.let { settings.clientName = it }
                Result.success(data)
            } else {
                // A message in a parsed body wins; otherwise the raw error body and HTTP code
                // build the message.
                val msg = body?.message ?: extractError(response.errorBody()?.string(), response.code())
                Result.failure(Exception(msg))
            }
        } catch (e: CancellationException) {
            // Cancellation must propagate, not be turned into a failed Result.
            throw e
        } catch (e: IOException) {
            // Any IOException during the request or body read becomes one fixed connection
            // message.
            Result.failure(Exception("Sem conexão com o servidor. Verifique a internet e tente de novo."))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    private fun extractError(raw: String?, code: Int): String {
        try {
            if (!raw.isNullOrBlank()) {
                // A body that is not a JSON object, or has a non-string `message`, throws; the
                // empty catch then falls through to the code-based text.
                val obj = JsonParser.parseString(raw).asJsonObject
                obj.get("message")?.asString?.let { return it }
            }
        } catch (e: Exception) {}
        // For example, code 500 with an empty body gives "Não foi possível concluir agora (HTTP
        // 500)."
        return when (code) {
            401 -> "E-mail, CPF ou senha incorretos."
            429 -> "Muitas tentativas em pouco tempo. Tente novamente em uma hora."
            else -> "Não foi possível concluir agora (HTTP $code)."
        }
    }
}
