package com.lorvinex.gestoraudio.data.repository

import android.os.Build
import com.google.gson.Gson
import com.lorvinex.gestoraudio.BuildConfig
import com.lorvinex.gestoraudio.core.network.GestorAudioApi
import com.lorvinex.gestoraudio.core.support.SupportForm
import com.lorvinex.gestoraudio.data.models.network.SupportRequestBody
import com.lorvinex.gestoraudio.data.models.network.SupportResponse
import com.lorvinex.gestoraudio.domain.repository.SupportRepository
import com.lorvinex.gestoraudio.domain.repository.SupportResult
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Implementação do envio de suporte/reporte.
 *
 * Envia o chamado pela API e mapeia a resposta para um [SupportResult]
 * semântico. Qualquer falha de rede que NÃO seja "sem rede" vira
 * [SupportResult.Uncertain] — o envio pode ter chegado ao servidor. As três
 * condições definitivamente offline vêm mapeadas:
 * [UnknownHostException], [ConnectException], [NoRouteToHostException] →
 * [SupportResult.Offline].
 *
 * A versão do app e o contexto de dispositivo são montados no repositório.
 */
@Singleton
class SupportRepositoryImpl @Inject constructor(
    private val api: GestorAudioApi,
) : SupportRepository {

    /** [Gson] próprio para decodificar um corpo de ERRO quando não há corpo de sucesso. */
    private val gson = Gson()

    /**
     * Runs on IO because both the call and reading the error body block.
     */
    override suspend fun send(
        kind: String,
        message: String,
        requestId: String,
        contact: String,
    ): SupportResult = withContext(Dispatchers.IO) {
        // Catch order matters: cancellation and the three offline types must stay above the
        // generic Exception clause, or they would become Uncertain.
        try {
            // Build.* podem vir nulos em virtuais/testes: nunca lançar NPE daqui,
            // um dado ausente não pode impedir o envio do chamado.
            val manufacturer = Build.MANUFACTURER.orEmpty()
            val model = Build.MODEL.orEmpty()
            val release = Build.VERSION.RELEASE.orEmpty()
            // Only message and contact are trimmed; kind and requestId are sent unchanged.
            val body = SupportRequestBody(
                kind = kind,
                message = message.trim(),
                requestId = requestId,
                contact = contact.trim(),
                appVersion = BuildConfig.VERSION_NAME,
                device = SupportForm.deviceInfo(manufacturer, model, release),
            )
            val res = api.createSupport(body)
            // Retrofit gives a null body on non-2xx responses, so the error body is parsed
            // instead; an unparseable one yields null and the default messages.
            val parsed = res.body() ?: runCatching {
                gson.fromJson(res.errorBody()?.string(), SupportResponse::class.java)
            }.getOrNull()

            // Empty when any link in the chain is missing.
            val ticketId = parsed?.data?.ticket?.id.orEmpty()
            when {
                // Sent requires all three: a 2xx, success=true and a non-empty ticket id; a 2xx
                // missing either of the last two falls to the else branch.
                res.isSuccessful && parsed?.success == true && ticketId.isNotEmpty() ->
                    SupportResult.Sent(ticketId)

                // Dados rejeitados pelo servidor.
                res.code() == 422 ->
                    SupportResult.Invalid(parsed?.message ?: "Revise os dados informados.")

                // Rate limiting, so Failed rather than Invalid.
                res.code() == 429 ->
                    SupportResult.Failed(
                        parsed?.message ?: "Muitos envios seguidos. Aguarde um pouco.",
                    )

                // Erro do servidor: não se sabe se o chamado foi criado.
                res.code() >= 500 -> SupportResult.Uncertain

                else ->
                    SupportResult.Failed(parsed?.message ?: "Não foi possível enviar agora.")
            }
        } catch (e: CancellationException) {
            // O cancelamento da coroutine precisa propagar.
            throw e
        } catch (e: UnknownHostException) {
            SupportResult.Offline
        } catch (e: ConnectException) {
            SupportResult.Offline
        } catch (e: NoRouteToHostException) {
            SupportResult.Offline
        } catch (e: Exception) {
            // Qualquer outra falha é incerta: o envio pode ter chegado ao servidor.
            SupportResult.Uncertain
        }
    }
}
