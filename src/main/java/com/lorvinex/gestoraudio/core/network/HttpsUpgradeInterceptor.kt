package com.lorvinex.gestoraudio.core.network

import com.lorvinex.gestoraudio.core.settings.SettingsStore

import javax.inject.Inject

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Upgrade automático de conexão de HTTP → HTTPS: quando o servidor cadastrado
 * é https://, qualquer chamada que sairia em plaintext pro MESMO host é promovida
 * na saída (regra em [HttpsUpgrade]).
 */
class HttpsUpgradeInterceptor @Inject constructor(
    private val settings: SettingsStore,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // The base is read per request, so a newly saved https server takes effect on the next
        // call.
        val upgraded = HttpsUpgrade.upgrade(request.url, settings.baseUrl)
        // upgrade returns an equal URL when nothing changes, so the original request passes
        // through without being rebuilt.
        if (upgraded == request.url) return chain.proceed(request)
        return chain.proceed(request.newBuilder().url(upgraded).build())
    }
}
