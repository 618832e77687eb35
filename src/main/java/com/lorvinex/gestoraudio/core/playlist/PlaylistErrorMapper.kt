package com.lorvinex.gestoraudio.core.playlist

/** Mapeia códigos de erro da API de troca de playlist para tipos de falha. */
object PlaylistErrorMapper {

    /**
     * A recognised code wins over the HTTP status. A null or unknown code falls back to the
     * status, and any unlisted status becomes TEMPORARY, the only retryable kind.
     */
    fun map(httpCode: Int, code: String?): FailureKind = when (code) {
        "playlist_unavailable" -> FailureKind.UNAVAILABLE
        "playlist_not_ready" -> FailureKind.NOT_READY
        "version_conflict" -> FailureKind.CONFLICT
        "rate_limited" -> FailureKind.RATE_LIMITED
        "client_inactive" -> FailureKind.INACTIVE
        "invalid_request" -> FailureKind.INVALID
        "temporary_error" -> FailureKind.TEMPORARY
        else -> when (httpCode) {
            401, 403 -> FailureKind.SESSION
            404 -> FailureKind.UNAVAILABLE
            409 -> FailureKind.CONFLICT
            422 -> FailureKind.NOT_READY
            429 -> FailureKind.RATE_LIMITED
            400 -> FailureKind.INVALID
            else -> FailureKind.TEMPORARY
        }
    }

    /** Só falhas temporárias admitem uma nova tentativa. */
    fun isRetryable(kind: FailureKind): Boolean = kind == FailureKind.TEMPORARY
}
