package com.lorvinex.gestoraudio.core.prefs

/**
 * Motivo semântico de uma falha de preferências já **mapeado** a partir do código
 * que o servidor devolve. A mensagem amigável fica na [PrefsErrorMapper]; aqui só
 * a categoria.
 */
enum class PrefsFailure {
    /** Regra recusada pelo servidor (preferências insuficientes, intervalo, corpo inválido). */
    REJECTED,
    /** 429 rate_limited. */
    RATE_LIMITED,
    /** Aparelho/cliente inativo no servidor. */
    INACTIVE,
    /** 409 no_schedule — não há programação neste aparelho. */
    NO_SCHEDULE,
    /** 401/403 — sessão inválida. */
    SESSION,
    /** temporary_error ou qualquer status não mapeado — seguro para “tentar novamente”. */
    TEMPORARY,
}
