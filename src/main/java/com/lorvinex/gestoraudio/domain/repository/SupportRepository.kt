/*
 * Single suspending send call that takes four strings and returns a SupportResult.
 */
package com.lorvinex.gestoraudio.domain.repository

interface SupportRepository {
    suspend fun send(kind: String, message: String, requestId: String, contact: String): SupportResult
}
