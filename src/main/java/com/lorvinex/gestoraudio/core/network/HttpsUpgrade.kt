package com.lorvinex.gestoraudio.core.network

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Regra pura (sem Android) do upgrade automático de HTTP → HTTPS: se o servidor
 * CONFIGURADO é https:// e a requisição vai pro MESMO host em http://, devolve a
 * mesma URL em https://. Qualquer outro caso (https já, host diferente, configuração
 * sem https) fica INTACTO — o upgrade promove a conexão, nunca a rebaixa, e nunca
 * atravessa para um domínio que o usuário não cadastrou.
 */
object HttpsUpgrade {

    /**
     * A null or unparseable serverBase leaves the URL unchanged.
     */
    fun upgrade(url: HttpUrl, serverBase: String?): HttpUrl {
        if (url.isHttps) return url
        val base = serverBase?.toHttpUrlOrNull() ?: return url
        if (!base.isHttps || !base.host.equals(url.host, ignoreCase = true)) return url
        val builder = url.newBuilder().scheme("https")
        // Só a porta PADRÃO do http migra junto (80 → 443): porta custom explícita
        // é escolha deliberada de quem cadastrou e não é adivinhada
        if (url.port == 80) builder.port(443)
        return builder.build()
    }
}
