/*
 * Supplies the insertion catalogue and per-item authorization as suspendable remote results.
 */
package com.lorvinex.gestoraudio.core.insertion

/** Remote source of insertions. */
interface InsertionRemote {
    suspend fun fetchList(): RemoteResult<List<InsertionItem>>

    suspend fun authorize(id: Long): RemoteResult<InsertionItem>
}
