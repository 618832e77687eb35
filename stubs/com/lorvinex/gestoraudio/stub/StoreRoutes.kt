// Stand-in for the app's server (tests and tries only); NOT part of the app.
// Store, orders and billing. Nothing is ever paid here: a checkout hands out a Pix code and stays pending.
// The store answers a device (its token) or, without one, a signed-in account (its client).
package com.lorvinex.gestoraudio.stub

import java.time.Duration
import java.time.Instant

private const val CHECKOUT_SECONDS = 15 * 60L

/** The calling device when its token is sent, else null. */
private fun Call.callerDevice(): Player? = header("Authorization")?.let { device() }

/** The caller's client: the device's, else the signed-in account's. */
private fun Call.clientId(device: Player? = callerDevice()): Long = device?.clientId ?: account().clientId

internal fun StubServer.storeRoutes() {
    get("store/catalog") {
        clientId()
        ok(CatalogWire(state.products.map(state::productWire), state.seed.categories))
    }

    get("store/requests") {
        val clientId = clientId()
        val limit = (q("limit")?.toIntOrNull() ?: 30).coerceIn(1, 100)
        ok(StoreRequestsWire(state.requests.filter { it.clientId == clientId && !it.dismissed }
            .sortedByDescending { it.createdAt }.take(limit).map(state::requestWire)))
    }

    post("store/requests") {
        val p = callerDevice()
        val clientId = clientId(p)
        val req = read<CreateStoreReq>()
        fun refuse(status: Int, code: String, msg: String, errors: Map<String, String>? = null, product: ProductWire? = null): Nothing =
            throw StubError(status, code, msg, body = StoreCreateWire(false, code, msg, product = product, errors = errors))
        val key = req.idempotencyKey?.trim().orEmpty()
        if (key.isEmpty()) refuse(422, "INVALID_REQUEST", "Chave de idempotência ausente.", mapOf("idempotency_key" to "Obrigatória."))
        // The same key again answers the request it created, without creating another.
        state.requests.firstOrNull { it.clientId == clientId && it.key == key }?.let {
            return@post Reply(200, StoreCreateWire(true, "DUPLICATE", "Esta solicitação já foi registrada.", duplicate = true,
                data = StoreRequestDataWire(state.requestWire(it))))
        }
        val product = state.products.firstOrNull { it.seed.id == req.productId }
            ?: refuse(422, "INVALID_PRODUCT", "Produto indisponível.", mapOf("product_id" to "Produto indisponível."))
        val wire = state.productWire(product)
        if (req.priceToken != product.priceToken()) {
            refuse(409, "PRICE_CHANGED", "O valor deste serviço mudou para ${wire.priceFormatted}.", product = wire)
        }
        // A player is bought by an account: a device asks for one only once an account has claimed its player.
        if (p != null && product.seed.category == "player" && state.accounts.none { p.id in it.claimedPlayers }) {
            refuse(403, "ACCOUNT_REQUIRED", "Entre na sua conta para contratar um player.")
        }
        val errors = linkedMapOf<String, String>()
        val quantity = req.quantity ?: 0
        if (quantity !in product.seed.minQuantity..product.seed.maxQuantity) {
            errors["quantity"] = "Quantidade deve estar entre ${product.seed.minQuantity} e ${product.seed.maxQuantity}."
        }
        val details = req.details.orEmpty().mapValues { it.value.trim() }
        for (f in product.seed.fields) {
            val v = details[f.key].orEmpty()
            if (f.required && v.isEmpty()) errors[f.key] = "\"${f.label}\" é obrigatório."
            else if (v.length > f.max) errors[f.key] = "\"${f.label}\" excede ${f.max} caracteres."
        }
        if (errors.isNotEmpty()) refuse(422, "INVALID_FIELDS", "Revise os campos destacados.", errors)
        val r = StoreRequest("SR-${state.nextId()}", clientId, key, wire, quantity,
            details.filterValues { it.isNotEmpty() }, state.stamp())
        state.requests += r
        Reply(201, StoreCreateWire(true, "CREATED", "Solicitação registrada.",
            notice = if (r.paymentState == "none") "Pague pelo Pix para iniciarmos a produção." else null,
            data = StoreRequestDataWire(state.requestWire(r))))
    }

    post("store/requests/{id}/dismiss") {
        val clientId = clientId()
        val r = state.requests.firstOrNull { it.id == params[0] && it.clientId == clientId && !it.dismissed }
            ?: throw StubError(404, "NOT_FOUND", "Solicitação não encontrada.", body = DismissWire(false, "NOT_FOUND", "Solicitação não encontrada."))
        if (r.status == "completed" || r.paymentState in setOf("paid", "refunded", "partially_refunded")) {
            val msg = "Este pedido não pode ser excluído."
            throw StubError(409, "NOT_DISMISSIBLE", msg, body = DismissWire(false, "NOT_DISMISSIBLE", msg))
        }
        r.dismissed = true
        Reply(200, DismissWire(true, "DISMISSED", "Solicitação removida."))
    }

    post("store/requests/{id}/checkout") {
        val clientId = clientId()
        val r = state.requests.firstOrNull { it.id == params[0] && it.clientId == clientId && !it.dismissed }
            ?: throw StubError(404, "NOT_FOUND", "Solicitação não encontrada.")
        if (r.totalCents <= 0 || r.paymentState !in setOf("none", "pending") || r.status !in setOf("received", "in_review")) {
            throw StubError(409, "NOT_PAYABLE", "Esta solicitação não tem pagamento a fazer.")
        }
        // One Pix per request while it lasts; an expired one is replaced.
        val now = Instant.now()
        val ends = r.checkoutEnds?.takeIf { it.isAfter(now) } ?: now.plusSeconds(CHECKOUT_SECONDS).also { ends ->
            val ref = "PIX${state.nextId()}"
            r.checkoutEnds = ends
            r.checkout = CheckoutInfoWire(ref, "", pixCode(ref, r.totalCents, state.clients.getValue(r.clientId).name), null,
                state.iso(ends), CHECKOUT_SECONDS.toInt())
        }
        r.paymentState = "pending"
        Reply(200, CheckoutWire(true, "CHECKOUT_READY", "Pague com o Pix copia e cola.",
            CheckoutDataWire(r.checkout!!.copy(expiresIn = Duration.between(now, ends).seconds.toInt()))))
    }

    get("billing/invoice") {
        ok(state.invoiceWire(state.clients.getValue(device().clientId)))
    }

    // The account token travels in the body; a device that also sends its token joins the account's players.
    post("store/claim-account") {
        val a = state.accountFor(read<ClaimReq>().accountToken)
        val p = callerDevice()
        p?.let { a.claimedPlayers += it.id }
        ok(ClaimWire(true, p?.code), "Conta vinculada.")
    }
}

/** A Pix "copia e cola" in the EMV layout (with its CRC16), payable nowhere. */
private fun pixCode(reference: String, cents: Long, merchant: String): String {
    fun f(id: String, v: String) = id + v.length.toString().padStart(2, '0') + v
    val name = merchant.uppercase().filter { it in 'A'..'Z' || it == ' ' }.take(25).ifBlank { "LOJA" }
    val body = f("00", "01") + f("26", f("00", "br.gov.bcb.pix") + f("01", "pix@stand-in.invalid")) + f("52", "0000") +
        f("53", "986") + f("54", "%d.%02d".format(cents / 100, cents % 100)) + f("58", "BR") + f("59", name) +
        f("60", "SAO PAULO") + f("62", f("05", reference.filter { it.isLetterOrDigit() }.take(25))) + "6304"
    var crc = 0xFFFF
    for (b in body.toByteArray()) {
        crc = crc xor ((b.toInt() and 0xFF) shl 8)
        repeat(8) { crc = if (crc and 0x8000 != 0) (crc shl 1) xor 0x1021 else crc shl 1 }
    }
    return body + "%04X".format(crc and 0xFFFF)
}
