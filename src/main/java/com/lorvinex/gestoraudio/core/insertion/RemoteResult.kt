package com.lorvinex.gestoraudio.core.insertion

/**
 * Normalised outcome of an insertion call to the backend.
 *
 * The meaning of each outcome is decided in one place ([RemoteInsertionSource]).
 */
sealed class RemoteResult<out T> {

    /** Success. */
    data class Ok<T>(val value: T) : RemoteResult<T>()

    /** 404 `insertion_not_found`. */
    object NotFound : RemoteResult<Nothing>()

    /** 429. */
    object RateLimited : RemoteResult<Nothing>()

    /** 404 that is **not** `insertion_not_found`. */
    object Unsupported : RemoteResult<Nothing>()

    /** Any other HTTP failure, an unusable body, or an unexpected error (code -1). */
    data class Unavailable(val httpCode: Int) : RemoteResult<Nothing>()

    /** I/O failure while making the request. */
    data class Unreachable(val message: String? = null) : RemoteResult<Nothing>()
}
