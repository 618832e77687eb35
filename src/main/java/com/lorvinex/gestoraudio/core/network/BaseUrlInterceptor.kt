package com.lorvinex.gestoraudio.core.network

import com.lorvinex.gestoraudio.core.settings.SettingsStore

import java.io.IOException

import javax.inject.Inject

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response

/**
 * A *baseUrl* é configurável em RUNTIME via este interceptor. As interfaces Retrofit
 * usam uma base placeholder ([PLACEHOLDER_BASE]); aqui a requisição é reescrita para
 * apontar ao servidor real lido do [SettingsStore].
 */
class BaseUrlInterceptor @Inject constructor(
    private val settings: SettingsStore,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Only calls built against the placeholder base are rewritten. Absolute URLs, such as
        // downloadMediaFile's, pass through unchanged.
        if (request.url.host != PLACEHOLDER_HOST) {
            return chain.proceed(request)
        }

        // The setting is read on every request, so a newly saved server applies to the next call.
        // The IOException reaches callers as an ordinary network failure.
        val base = settings.baseUrl.toHttpUrlOrNull()
            ?: throw IOException("URL do servidor não configurada.")

        val newUrl = base.newBuilder().apply {
            request.url.pathSegments
                .filter { it.isNotEmpty() }
                .forEach { addPathSegment(it) }
            encodedQuery(request.url.encodedQuery)
        }.build()

        return chain.proceed(request.newBuilder().url(newUrl).build())
    }

    companion object {
        /** Host reservado usado pelas interfaces Retrofit da API. */
        const val PLACEHOLDER_HOST = "placeholder.invalid"

        /** Base placeholder (reescrita pelo interceptor acima). */
        const val PLACEHOLDER_BASE = "https://$PLACEHOLDER_HOST/"
    }
}
