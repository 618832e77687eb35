// Stand-in for the app's server (tests and tries only); NOT part of the app.
// The stand-in's own admin path, for tries and tests: POST /stub/admin/<hook> with a JSON body,
// GET /stub/admin/kept. In-process tests call the same hooks as methods of StubServer.
package com.lorvinex.gestoraudio.stub

import com.google.gson.JsonObject

fun StubState.playerByCode(code: String): Player =
    players.values.firstOrNull { norm(it.code) == norm(code) } ?: throw StubError(404, "not_found", "Player $code desconhecido.")

private fun StubState.targets(code: String?) = if (code == null) players.values.toList() else listOf(playerByCode(code))

fun StubState.adminCommand(code: String?, cmd: String, value: Int?) =
    targets(code).forEach { it.commands.addLast(CommandWire(cmd, value)) }

fun StubState.adminNotification(clientId: Long?, kind: String, title: String, text: String, opens: String?): Long =
    nextId().also { notifications += Notification(it, clientId, kind, title, text, opens) }

fun StubState.adminLock(code: String?, lock: LockWire?) = targets(code).forEach { it.lock = lock?.takeIf { l -> l.locked } }

fun StubState.adminPrice(productId: Long, cents: Long) {
    (products.firstOrNull { it.seed.id == productId } ?: throw StubError(404, "not_found", "Produto $productId desconhecido."))
        .priceCents = cents
}

fun StubState.adminCorrupt(mediaId: Long, corrupted: Boolean) {
    (media[mediaId] ?: throw StubError(404, "not_found", "Mídia $mediaId desconhecida.")).corrupted = corrupted
}

fun StubState.adminPlayerStatus(code: String, status: String) { playerByCode(code).status = status }

fun StubState.adminInvoice(clientId: Long, status: String, amountCents: Long?, dueDate: String?) {
    val c = clients[clientId] ?: throw StubError(404, "not_found", "Cliente $clientId desconhecido.")
    c.invoice = SeedInvoice(status, amountCents ?: c.invoice.amountCents, dueDate ?: c.invoice.dueDate)
}

internal fun StubServer.adminRoutes() {
    fun JsonObject.s(k: String): String? = get(k)?.takeIf { it.isJsonPrimitive }?.asString
    fun JsonObject.n(k: String): Long? = get(k)?.takeIf { it.isJsonPrimitive }?.asLong
    fun JsonObject.need(k: String): String = s(k) ?: throw StubError(400, "invalid_request", "$k é obrigatório.")
    val done = Reply(200, mapOf("ok" to true))

    admin("POST", "command") {
        val b = raw()
        state.adminCommand(b.s("player_code"), b.need("cmd"), b.n("value")?.toInt()); done
    }
    admin("POST", "notification") {
        val b = raw()
        Reply(200, mapOf("ok" to true, "id" to state.adminNotification(b.n("client_id"), b.need("kind"), b.s("title").orEmpty(),
            b.s("text").orEmpty(), b.s("opens"))))
    }
    admin("POST", "lock") {
        val b = raw()
        val lock = LockWire(b.get("locked")?.asBoolean ?: true, b.s("reason") ?: "overdue", b.s("title"), b.s("message"),
            b.n("days_overdue")?.toInt())
        state.adminLock(b.s("player_code"), lock); done
    }
    admin("POST", "price") {
        val b = raw()
        state.adminPrice(b.need("product_id").toLong(), b.need("price_cents").toLong()); done
    }
    admin("POST", "corrupt") {
        val b = raw()
        state.adminCorrupt(b.need("media_id").toLong(), b.get("corrupted")?.asBoolean ?: true); done
    }
    admin("POST", "fail") {
        val b = raw()
        state.faults += Fault(b.need("path"), b.s("method"), b.need("status").toInt(), b.s("code"), b.s("message"),
            b.n("times")?.toInt() ?: 1); done
    }
    admin("POST", "player-status") {
        val b = raw()
        state.adminPlayerStatus(b.need("player_code"), b.need("status")); done
    }
    admin("POST", "invoice") {
        val b = raw()
        state.adminInvoice(b.n("client_id") ?: 1, b.need("status"), b.n("amount_cents"), b.s("due_date")); done
    }
    admin("GET", "kept") {
        Reply(200, mapOf(
            "players" to state.players.values.map {
                mapOf("code" to it.code, "name" to it.name, "temp_code" to it.tempCode, "device_uuid" to it.deviceUuid,
                    "status" to state.statusOf(it), "schedule_version" to it.scheduleVersion,
                    "selection" to state.selectionWire(it), "lock" to it.lock, "queued_commands" to it.commands.toList())
            },
            "media" to state.media.values.map { mapOf("id" to it.id, "file" to it.file, "sha256" to it.sha256, "corrupted" to it.corrupted) },
            "heartbeats" to state.heartbeats, "logs" to state.logs, "sync_completes" to state.syncCompletes,
            "tickets" to state.tickets.values.toList(), "password_resets" to state.passwordResets,
            "store_requests" to state.requests.map { state.requestWire(it) to it.dismissed }.map { (w, d) -> mapOf("request" to w, "dismissed" to d) },
        ))
    }
}
