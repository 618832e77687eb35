package com.lorvinex.gestoraudio.data.repository

import com.google.gson.Gson
import com.lorvinex.gestoraudio.core.network.GestorAudioApi
import com.lorvinex.gestoraudio.core.security.AuthManager
import com.lorvinex.gestoraudio.core.store.StoreLogic
import com.lorvinex.gestoraudio.data.models.network.CheckoutResponse
import com.lorvinex.gestoraudio.data.models.network.ClaimAccountBody
import com.lorvinex.gestoraudio.data.models.network.CreateStoreRequestBody
import com.lorvinex.gestoraudio.data.models.network.DismissResponse
import com.lorvinex.gestoraudio.data.models.network.StoreCreateResponse
import com.lorvinex.gestoraudio.data.models.network.StoreProductDto
import com.lorvinex.gestoraudio.data.models.network.StoreRequestDto
import com.lorvinex.gestoraudio.domain.repository.StoreCatalog
import com.lorvinex.gestoraudio.domain.repository.StoreCheckout
import com.lorvinex.gestoraudio.domain.repository.StoreDismiss
import com.lorvinex.gestoraudio.domain.repository.StoreQuery
import com.lorvinex.gestoraudio.domain.repository.StoreRepository
import com.lorvinex.gestoraudio.domain.repository.StoreSubmit
import java.io.IOException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * [StoreRepository] sobre o backend. O corpo POST é montado
 * E gasto dentro do mesmo escopo suspendente; nenhum token, payload exato
 * Ou resposta vai para log.
 */
@Singleton
class StoreRepositoryImpl @Inject constructor(
    private val api: GestorAudioApi,
    private val authManager: AuthManager,
) : StoreRepository {

    /**
     * One instance is shared by every method for decoding error bodies.
     */
    private val gson = Gson()

    override suspend fun catalog(): StoreQuery<StoreCatalog> = withContext(Dispatchers.IO) {
        try {
            val response = api.getStoreCatalog()
            val body = response.body()
            // A 2xx with success = false is also treated as failure, not as an empty catalog.
            if (response.isSuccessful && body != null && body.success) {
                // Null data yields a catalog with empty product and category lists.
                val data = body.data
                StoreQuery.Ok(
                    StoreCatalog(
                        products = StoreSanitizer.products(data?.products.orEmpty()),
                        categories = StoreSanitizer.categories(data?.categories.orEmpty()),
                    )
                )
            } else {
                StoreQuery.Failed(
                    errorMessage(response.errorBody()?.string(), response.code(),
                        "Não foi possível carregar os produtos.")
                )
            }
        } catch (cancelled: CancellationException) {
            // This catch must stay before the Exception catch, or cancellation would be turned
            // into a Failed result.
            throw cancelled
        } catch (e: IOException) {
            StoreQuery.Offline
        } catch (e: Exception) {
            StoreQuery.Failed("Não foi possível carregar os produtos.")
        }
        // Catch amplo: uma falha inesperada (ex.: parse de body, erro fora de
        // IOException/HTTP) não escapa do suspend fun.
        // CancellationException é explicitamente relançada primeiro para não
        // engolir cancelamento estrutural do scope.
    }

    override suspend fun history(): StoreQuery<List<StoreRequestDto>> = withContext(Dispatchers.IO) {
        try {
            val response = api.getStoreRequests()
            val body = response.body()
            if (response.isSuccessful && body != null && body.success) {
                StoreQuery.Ok(StoreSanitizer.requests(body.data?.requests.orEmpty()))
            } else {
                StoreQuery.Failed(
                    errorMessage(response.errorBody()?.string(), response.code(),
                        "Não foi possível carregar suas solicitações.")
                )
            }
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (e: IOException) {
            StoreQuery.Offline
        } catch (e: Exception) {
            StoreQuery.Failed("Não foi possível carregar suas solicitações.")
        }
        // Catch amplo: ver catalog().
    }

    override suspend fun submit(
        idempotencyKey: String,
        product: StoreProductDto,
        quantity: Int,
        details: Map<String, String>,
    ): StoreSubmit = withContext(Dispatchers.IO) {
        try {
            // The same idempotencyKey must be reused on a retry after Uncertain, so the backend
            // can match it to the first attempt.
            val response = api.createStoreRequest(
                CreateStoreRequestBody(
                    idempotencyKey = idempotencyKey,
                    productId = product.id,
                    quantity = quantity,
                    priceToken = product.priceToken,
                    details = details,
                )
            )
            // Sem corpo de sucesso, o corpo de erro é lido; produto e pedido
            // passam pelo StoreSanitizer antes da interpretação.
            val parsed = response.body() ?: parseError(response.errorBody()?.string())
            // Only product and data.request are replaced by sanitized copies; every other field of
            // the response passes through unchanged.
            val sanitized = parsed?.let { raw ->
                raw.copy(
                    product = raw.product?.let(StoreSanitizer::product),
                    data = raw.data?.copy(
                        request = raw.data.request?.let(StoreSanitizer::request),
                    ),
                )
            }
            // Code and isSuccessful are passed even when sanitized is null, so an empty or
            // unparseable body still gets classified.
            StoreLogic.interpret(response.code(), response.isSuccessful, sanitized)
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (e: UnknownHostException) {
            // Host lookup, connect and route failures happen before any byte reaches the server,
            // so the request surely was not created.
            StoreSubmit.Offline
        } catch (e: ConnectException) {
            StoreSubmit.Offline
        } catch (e: NoRouteToHostException) {
            // Any other IOException may come after the body was sent, so the result is Uncertain
            // rather than Offline; these subclasses must stay above it, since they are
            // IOExceptions too.
            StoreSubmit.Offline
        } catch (e: IOException) {
            StoreSubmit.Uncertain
        } catch (e: Exception) {
            // Qualquer outra falha depois do envio apaga a certeza sobre o
            // Estado considerado pelo backend.
            StoreSubmit.Uncertain
        }
    }

    override suspend fun checkout(requestId: String): StoreCheckout = withContext(Dispatchers.IO) {
        try {
            val response = api.createStoreCheckout(requestId)
            // An unreadable or malformed error body becomes null, so the default messages below
            // are used instead of throwing.
            val parsed = response.body() ?: try {
                response.errorBody()?.string()
                    ?.takeIf { it.isNotBlank() }
                    ?.let { gson.fromJson(it, CheckoutResponse::class.java) }
            } catch (e: Exception) {
                null
            }
            val data = parsed?.data?.checkout
            val pix = data?.pixCode.orEmpty()
            val url = data?.url.orEmpty()
            // Ready needs at least one usable payment route; a success body with both pixCode and
            // url blank falls through to Unavailable or Failed.
            if (response.isSuccessful && parsed?.success == true && data != null &&
                (pix.isNotBlank() || url.isNotBlank())
            ) {
                StoreCheckout.Ready(
                    pixCode = pix,
                    url = url,
                    expiresAt = data.expiresAt.orEmpty(),
                    expiresInSec = data.expiresIn ?: 0,
                    pixQr = data.pixQr.orEmpty(),
                )
            } else if (response.code() == 503 || parsed?.code == "CHECKOUT_UNAVAILABLE") {
                StoreCheckout.Unavailable(
                    parsed?.message
                        ?: "O pagamento online ainda não está disponível. Sua solicitação seguirá para análise."
                )
            } else {
                StoreCheckout.Failed(
                    parsed?.message ?: "Não foi possível gerar o pagamento agora. Tente novamente em instantes."
                )
            }
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (e: IOException) {
            StoreCheckout.Offline
        } catch (e: Exception) {
            StoreCheckout.Failed("Não foi possível gerar o pagamento agora. Tente novamente em instantes.")
        }
        // Catch amplo: uma falha inesperada (ex.: parse de body, erro fora de
        // IOException/HTTP) não escapa do suspend fun.
        // CancellationException é explicitamente relançada primeiro para não
        // engolir cancelamento estrutural do scope
    }

    override suspend fun dismiss(requestId: String): StoreDismiss = withContext(Dispatchers.IO) {
        try {
            val response = api.dismissStoreRequest(requestId)
            val parsed = response.body() ?: try {
                response.errorBody()?.string()
                    ?.takeIf { it.isNotBlank() }
                    ?.let { gson.fromJson(it, DismissResponse::class.java) }
            } catch (e: Exception) {
                null
            }
            if (response.isSuccessful && parsed?.success == true) {
                StoreDismiss.Done
            } else when (response.code()) {
                // Já inexistente: o objetivo do usuário já foi alcançado; este é o
                // Único 404 tratado como sucesso (nunca catch genérico → falso ok).
                404 -> StoreDismiss.Done
                // 409 means the server refuses to delete this request; its message is shown when
                // present.
                409 -> StoreDismiss.Refused(
                    parsed?.message ?: "Este pedido não pode ser excluído.")
                else -> StoreDismiss.Failed(
                    parsed?.message ?: "Não foi possível excluir agora. Tente novamente.")
            }
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (e: IOException) {
            StoreDismiss.Offline
        } catch (e: Exception) {
            StoreDismiss.Failed("Não foi possível excluir agora. Tente novamente.")
        }
        // Mesmo padrão de catalog(): uma falha inesperada vira Failed, nunca Done.
    }

    /** Reivindica a conta no servidor com o token da conta; retorna `false`
     *  sem token ou em qualquer falha. */
    override suspend fun claimAccount(): Boolean = withContext(Dispatchers.IO) {
        // Without an account token no network call is made.
        val token = authManager.getAccountToken() ?: return@withContext false
        try {
            api.claimAccount(ClaimAccountBody(token)).isSuccessful
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (e: Exception) {
            false
        }
        // Catch amplo: uma falha inesperada não escapa do suspend fun.
        // CancellationException é explicitamente relançada primeiro para não
        // engolir cancelamento estrutural do scope.
    }

    private fun parseError(raw: String?): StoreCreateResponse? =
        try {
            // A null or blank body and malformed JSON all yield null, so callers fall back to
            // their own text.
            if (raw.isNullOrBlank()) null else gson.fromJson(raw, StoreCreateResponse::class.java)
        } catch (e: Exception) {
            null
        }

    /**
     * The server message wins over the status code; with no message, 403 gets the
     * store-unavailable text and other codes get the fallback. For example, a 403 with body
     * {"message":"x"} yields "x".
     */
    private fun errorMessage(raw: String?, code: Int, fallback: String): String =
        parseError(raw)?.message ?: if (code == 403) "A loja está indisponível no momento." else fallback
}
