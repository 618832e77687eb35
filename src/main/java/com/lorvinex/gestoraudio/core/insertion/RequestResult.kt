package com.lorvinex.gestoraudio.core.insertion

/** Outcome of an insertion request. */
sealed class RequestResult {

    /** The request was accepted. [sessionId] identifies the resulting session. */
    data class Accepted(val sessionId: String) : RequestResult()

    /** The request was rejected for [reason]. */
    data class Rejected(val reason: FailureReason) : RequestResult()
}
