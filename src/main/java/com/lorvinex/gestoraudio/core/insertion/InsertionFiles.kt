package com.lorvinex.gestoraudio.core.insertion

/** Cache local verificado dos áudios de inserção. */
interface InsertionFiles {
    suspend fun isLocal(item: InsertionItem): Boolean
    /**
     * Null when the item has no verified local copy.
     */
    suspend fun findVerified(item: InsertionItem): VerifiedFile?
    suspend fun download(item: InsertionItem): DownloadOutcome

    /** Remove os arquivos verificados fora de [keepHashes]. */
    suspend fun pruneExcept(keepHashes: Set<String>): Int
}
