package com.lorvinex.gestoraudio.core.insertion

import java.io.Closeable
import java.io.InputStream

/** Resposta de um download na borda da rede; deve ser fechada após o uso. */
interface DownloadResponse : Closeable {
    val code: Int
    val contentLength: Long
    /**
     * Read it only before close(). The response must be closed after use on every path.
     */
    val stream: InputStream?
    val successful: Boolean
}
