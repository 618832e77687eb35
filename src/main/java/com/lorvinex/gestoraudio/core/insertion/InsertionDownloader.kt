package com.lorvinex.gestoraudio.core.insertion

/** Abre a rota de download de uma inserção. */
interface InsertionDownloader {
    /**
     * Suspends until the download route responds, so call it from a coroutine.
     */
    suspend fun open(url: String): DownloadResponse
}
