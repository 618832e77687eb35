package com.lorvinex.gestoraudio.core.prefs

/**
 * Converte a resposta do servidor em um motivo legível para o cliente.
 *
 *  • `error` (códigos) → motivo específico.
 *  • senão, pelo status HTTP, com fallback genérico.
 */
object PrefsErrorMapper {

    /**
     * @param httpCode  status HTTP da resposta
     * @param code      valor do campo `error` do servidor, ou null
     */
    fun map(httpCode: Int, code: String?): PrefsFailure = when (code) {
        "too_few_enabled" -> PrefsFailure.REJECTED
        "empty_programming" -> PrefsFailure.REJECTED
        "invalid_interval" -> PrefsFailure.REJECTED
        "invalid_request" -> PrefsFailure.REJECTED
        "client_inactive" -> PrefsFailure.INACTIVE
        "no_schedule" -> PrefsFailure.NO_SCHEDULE
        "rate_limited" -> PrefsFailure.RATE_LIMITED
        "temporary_error" -> PrefsFailure.TEMPORARY
        else -> when (httpCode) {
            // The server code always wins. Status is used only when the code is null or unknown.
            // INACTIVE can only come from a code, and SESSION only from a status.
            400, 422 -> PrefsFailure.REJECTED
            401, 403 -> PrefsFailure.SESSION
            409 -> PrefsFailure.NO_SCHEDULE
            429 -> PrefsFailure.RATE_LIMITED
            else -> PrefsFailure.TEMPORARY
        }
    }

    /** Só falhas temporárias podem ser repetidas. */
    fun isRetryable(f: PrefsFailure) = f == PrefsFailure.TEMPORARY

    /**
     * The when is exhaustive, so a new PrefsFailure will not compile until it gets a message here.
     */
    fun defaultMessage(f: PrefsFailure): String = when (f) {
        PrefsFailure.REJECTED -> "Pedido recusado. Confira a escolha e tente de novo."
        PrefsFailure.RATE_LIMITED -> "Muitas mudanças em pouco tempo. Aguarde alguns minutos."
        PrefsFailure.INACTIVE -> "Este cadastro está inativo. Fale com o suporte."
        PrefsFailure.NO_SCHEDULE -> "Ainda não há programação neste aparelho."
        PrefsFailure.SESSION -> "Sessão inválida. O aparelho será reconectado."
        PrefsFailure.TEMPORARY -> "Não foi possível concluir agora. Tente novamente."
    }
}
