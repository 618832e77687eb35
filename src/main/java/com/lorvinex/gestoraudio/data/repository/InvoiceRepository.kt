/*
 * Fetches the invoice through the API and maps its payload into an InvoiceView, handing callers
 * null in place of any error.
 */
package com.lorvinex.gestoraudio.data.repository

import com.lorvinex.gestoraudio.core.billing.InvoiceStatus
import com.lorvinex.gestoraudio.core.billing.InvoiceView
import com.lorvinex.gestoraudio.core.network.GestorAudioApi
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class InvoiceRepository @Inject constructor(
    private val api: GestorAudioApi,
) {
    /**
     * Loads the invoice snapshot. Any failure — HTTP error, missing
     * payload or an exception — maps to null; cancellation is rethrown.
     */
    suspend fun load(): InvoiceView? = try {
        val res = api.getInvoice()
        val d = res.body()?.data
        // A successful status alone is not enough, because a missing body or data field also ends
        // in null.
        if (res.isSuccessful && d != null) {
            InvoiceView(
                status = InvoiceStatus.from(d.status),
                amount = d.amountFormatted,
                dueDate = d.dueDate,
                canPay = d.canPay,
                loaded = true,
            )
        } else null
    } catch (e: CancellationException) {
        // Cancellation has to be rethrown and must stay ahead of the Exception catch below, which
        // would otherwise swallow it and break coroutine cancellation.
        throw e
    } catch (e: Exception) {
        null
    }
}
