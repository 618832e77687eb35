package com.lorvinex.gestoraudio.core.settings

/**
 * Link de cadastro do site, derivado da URL do servidor: host + raiz do caminho
 * antes de `/wp-json` (ou o caminho todo, se não houver `/wp-json`) + [CAMINHO].
 * Esquema preservado (https/http); sem esquema, assume https. Query e fragmento
 * são descartados.
 *
 * Esquemas não-web (`intent://`, `javascript:`, `file:`, `data:`) ou URL sem host
 * devolvem null.
 */
object SignupLink {

    private const val CAMINHO = "/?gestor_audio_cadastro=1"

    fun from(serverUrl: String): String? {
        val raw = serverUrl.trim(); if (raw.isEmpty()) return null
        val com = if (raw.contains("://")) raw else "https://$raw"
        val base = Regex("""^(https?://[^/?#\s]+)""").find(com)?.groupValues?.get(1) ?: return null
        if (base.substringAfter("://").isBlank()) return null   // esquema sem host ("https://", etc.)
        val resto = com.removePrefix(base).substringBefore("?").substringBefore("#")
        val raiz = resto.substringBefore("/wp-json")
            .let { if (resto.contains("/wp-json")) it else resto.trimEnd('/') }
            .trimEnd('/')
        return base + raiz + CAMINHO
    }
}
