package com.lorvinex.gestoraudio.core.network

import com.google.gson.Gson
import com.lorvinex.gestoraudio.core.security.AuthManager
import com.lorvinex.gestoraudio.core.security.AuthNotices
import com.lorvinex.gestoraudio.core.security.ProgrammingLock
import com.lorvinex.gestoraudio.core.settings.SettingsStore
import com.lorvinex.gestoraudio.data.models.network.ApiErrorBody

import javax.inject.Inject

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Credenciais nas chamadas ao servidor configurado: token do aparelho
 * (`Authorization: Bearer`), token da conta (`X-Account-Token`) e uuid do aparelho
 * (`X-Device-UUID`), cada um quando existe. Outros hosts (URLs absolutas de mídia) não
 * recebem nada.
 *
 * Respostas 401/403:
 *  - `programming_locked` → grava o bloqueio da programação;
 *  - rotas `account/` → a conta sai (só se o token da conta foi enviado);
 *  - demais rotas, com o token do aparelho enviado → 401, ou 403 com um status de player
 *    conhecido, encerra a sessão do aparelho com o aviso e pede a limpeza do cache local.
 */
class AuthInterceptor @Inject constructor(
    private val authManager: AuthManager,
    private val settings: SettingsStore,
) : Interceptor {

    private val gson = Gson()

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Runs after BaseUrlInterceptor, so API calls already carry the configured host here.
        val base = settings.baseUrl.toHttpUrlOrNull()
        if (base == null || request.url.host != base.host) return chain.proceed(request)

        val token = authManager.getToken()
        val accountToken = authManager.getAccountToken()
        val builder = request.newBuilder().header("X-Device-UUID", authManager.getDeviceUUID())
        token?.let { builder.header("Authorization", "Bearer $it") }
        accountToken?.let { builder.header("X-Account-Token", it) }
        val response = chain.proceed(builder.build())

        if (response.code == 401 || response.code == 403) {
            val accountRoute = request.url.encodedPath.removePrefix(base.encodedPath).startsWith("account/")
            onRejected(response, if (accountRoute) null else token, if (accountRoute) accountToken else null)
        }
        return response
    }

    private fun onRejected(response: Response, token: String?, accountToken: String?) {
        // peekBody leaves the body unread, so the caller still maps the error itself.
        val raw = try { response.peekBody(BODY_PEEK_BYTES).string() } catch (e: Exception) { "" }
        val lock = ProgrammingLock.fromErrorBody(raw)
        if (lock != null) {
            settings.setProgrammingLock(lock)
            return
        }
        val error = try { gson.fromJson(raw, ApiErrorBody::class.java) } catch (e: Exception) { null }
        if (accountToken != null) {
            authManager.setAccountNotice(error?.message)
            authManager.clearAccount()
        } else if (token != null) {
            // A 403 whose code is no player status (e.g. the store being closed) keeps the session.
            val notice = AuthNotices.forPlayerStatus(error?.code)
            if (response.code == 403 && notice == AuthNotices.GENERIC) return
            authManager.setNotice(notice)
            authManager.clearAuth()
            authManager.flagLocalReset()
        }
    }

    private companion object {
        const val BODY_PEEK_BYTES = 64 * 1024L
    }
}
