package com.lorvinex.gestoraudio.core.security

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Código de ativação recebido via deep link `meuradiocomercial://ativar?codigo=...`.
 *
 * Fluxo: [parse] extrai e aceita o código, [offer] guarda no [code] observável
 * e [consume] descarta depois de usado.
 */
object PendingActivationCode {

    const val SCHEME = "meuradiocomercial"
    const val HOST = "ativar"

    private val _code = MutableStateFlow<String?>(null)
    val code: StateFlow<String?> = _code.asStateFlow()

    /**
     * Extrai o código do intent, ou null se não for o deep link de ativação.
     * null também se o código não for válido (não oferece lixo).
     */
    fun parse(scheme: String?, host: String?, codeParam: String?): String? {
        // Scheme and host must match exactly, including case. Any other link returns null without
        // reading the code.
        if (scheme != SCHEME || host != HOST) return null
        return ActivationCode.extract(codeParam)
    }

    /** Guarda um código recebido. Ignora null. */
    fun offer(code: String?) {
        // A null offer never clears a pending code; only consume resets it.
        if (code != null) _code.value = code
    }

    /** Descarta após consumir (ativou). */
    fun consume() {
        _code.value = null
    }
}
