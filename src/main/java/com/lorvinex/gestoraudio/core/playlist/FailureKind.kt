package com.lorvinex.gestoraudio.core.playlist

/** Tipos de falha de troca de playlist. */
enum class FailureKind {
    UNAVAILABLE,
    NOT_READY,
    CONFLICT,
    RATE_LIMITED,
    INACTIVE,
    INVALID,
    TEMPORARY,
    /**
     * SESSION comes only from HTTP 401 or 403 when no known code was sent.
     */
    SESSION,
}
