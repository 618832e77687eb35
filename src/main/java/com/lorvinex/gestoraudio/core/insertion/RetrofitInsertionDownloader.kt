package com.lorvinex.gestoraudio.core.insertion

import com.lorvinex.gestoraudio.core.network.GestorAudioApi
import java.io.InputStream

/**
 * Adapter from the Retrofit media download endpoint to the [InsertionDownloader] seam,
 * exposing the response body as a stream.
 */
class RetrofitInsertionDownloader(private val api: GestorAudioApi) : InsertionDownloader {

    override suspend fun open(url: String): DownloadResponse {
        val response = api.downloadMediaFile(url)
        // The body is read once and every getter below shares it, so successful is false when it
        // is null and contentLength is then -1.
        val body = response.body()
        return object : DownloadResponse {
            override val successful: Boolean get() = response.isSuccessful && body != null
            override val code: Int get() = response.code()
            override val contentLength: Long get() = body?.contentLength() ?: -1L
            override val stream: InputStream? get() = body?.byteStream()
            override fun close() = body?.close() ?: Unit
        }
    }
}
