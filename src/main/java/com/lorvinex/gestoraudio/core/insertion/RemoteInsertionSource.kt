/*
 * Turns insertion API calls into RemoteResult values. fetchList and authorize each hand call a
 * request lambda and an extractor. call runs the request, maps exceptions and HTTP status to
 * outcomes, and applies the extractor only to successful envelopes whose success flag is set.
 * toItem converts DTOs and drops any missing hash or url or failing isWellFormed.
 */
package com.lorvinex.gestoraudio.core.insertion

import com.google.gson.JsonParser
import com.lorvinex.gestoraudio.core.network.GestorAudioApi
import com.lorvinex.gestoraudio.data.models.network.ApiEnvelope
import com.lorvinex.gestoraudio.data.models.network.InsertionDto
import com.lorvinex.gestoraudio.data.models.network.InsertionListData
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.IOException
import java.util.concurrent.CancellationException

/**
 * Translates insertion API responses and transport failures into a [RemoteResult].
 * Items that are incomplete or not well-formed are dropped.
 */
class RemoteInsertionSource(private val api: GestorAudioApi) : InsertionRemote {

    override suspend fun fetchList(): RemoteResult<List<InsertionItem>> =
        call(request = { api.getInsertions() }) { it.data?.items.orEmpty().mapNotNull(::toItem) }

    override suspend fun authorize(id: Long): RemoteResult<InsertionItem> =
        call(request = { api.getInsertion(id) }) { it.data?.let(::toItem) }

    /**
     * Maps the Retrofit [Response] of the envelope type [E] to a [RemoteResult]<T>.
     */
    @Suppress("TooGenericExceptionCaught")
    private suspend fun <E, T> call(
        request: suspend () -> Response<ApiEnvelope<E>>,
        extract: (ApiEnvelope<E>) -> T?,
    ): RemoteResult<T> {
        val response = try {
            request()
        } catch (cancellation: CancellationException) {
            // Rethrown so coroutine cancellation propagates instead of being caught below as
            // Unavailable(-1).
            throw cancellation
        } catch (error: IOException) {
            return RemoteResult.Unreachable(error.message)
        } catch (_: Exception) {
            return RemoteResult.Unavailable(-1)
        }

        return when {
            response.isSuccessful -> {
                // A null body, success false or a null extraction all fall through to Unavailable
                // with the response code.
                val value = response.body()?.takeIf { it.success }?.let(extract)
                if (value != null) RemoteResult.Ok(value) else RemoteResult.Unavailable(response.code())
            }
            // The error body's code field splits 404s, and any other or unreadable code gives
            // Unsupported.
            response.code() == 404 ->
                if (errorCode(response.errorBody()) == "insertion_not_found") RemoteResult.NotFound
                else RemoteResult.Unsupported
            response.code() == 429 -> RemoteResult.RateLimited
            else -> RemoteResult.Unavailable(response.code())
        }
    }

    /**
     * Any parse failure, including a non-object body, yields null.
     */
    private fun errorCode(body: ResponseBody?): String? = try {
        body?.string()?.let(JsonParser::parseString)?.asJsonObject?.get("code")?.asString
    } catch (_: Exception) {
        null
    }

    private fun toItem(dto: InsertionDto): InsertionItem? {
        // A blank or null name falls back to a numbered label, and a null hash or url returns null
        // before construction.
        val item = InsertionItem(
            id = dto.id,
            name = dto.name?.takeIf { it.isNotBlank() } ?: "Inserção #${dto.id}",
            type = dto.type.orEmpty(),
            durationSec = dto.duration.toInt().coerceAtLeast(0),
            format = dto.format.orEmpty(),
            hash = dto.hash ?: return null,
            url = dto.url ?: return null,
            sizeBytes = dto.size,
            downloadAvailable = dto.downloadAvailable ?: true,
            source = dto.source?.takeIf { it.isNotBlank() } ?: "campaign",
        )
        return item.takeIf { it.isWellFormed() }
    }
}
