// Stand-in for the app's server (tests and tries only); NOT part of the app.
// What a device reports and polls: heartbeat, logs, notifications, support.
package com.lorvinex.gestoraudio.stub

private val SUPPORT_KINDS = setOf("problem", "question", "other")

internal fun StubServer.deviceRoutes() {
    // Bare answer: the commands queued for this player (handed out once), its lock, trial and billing banner.
    post("heartbeat") {
        val p = device()
        val req = read<HeartbeatReq>()
        if (req.version.isNullOrBlank() || req.scheduleVersion == null) {
            throw StubError(422, "invalid_request", "version e schedule_version são obrigatórios.")
        }
        state.heartbeats += kept(p, raw())
        val commands = p.commands.toList().also { p.commands.clear() }
        Reply(200, HeartbeatWire(true, commands, p.lock, state.trialWire(p), state.banner(state.clients.getValue(p.clientId))))
    }

    post("logs") {
        val p = device()
        val items = read<LogsReq>().logs ?: throw StubError(400, "invalid_request", "logs é obrigatório.")
        if (items.any { it.get("event")?.takeIf { e -> e.isJsonPrimitive }?.asString.isNullOrBlank() }) {
            throw StubError(422, "invalid_request", "Todo log precisa de event.")
        }
        items.forEach { state.logs += kept(p, it) }
        ok(LogsReceivedWire(items.size))
    }

    get("notifications") {
        val p = device()
        val after = q("after")?.toLongOrNull() ?: 0L
        ok(NotificationsWire(state.notifications.filter { it.id > after && (it.clientId == null || it.clientId == p.clientId) }
            .sortedBy { it.id }.take(50).map { NotificationWire(it.id, it.kind, it.title, it.text, it.opens) }))
    }

    post("support") {
        val p = device()
        val req = read<SupportReq>()
        fun refuse(msg: String): Nothing = throw StubError(422, "invalid_request", msg, body = SupportWire(false, msg, null))
        if (req.kind !in SUPPORT_KINDS) refuse("Escolha o tipo do chamado.")
        if (req.message.orEmpty().trim().length < 10) refuse("Descreva com pelo menos 10 caracteres.")
        if (req.requestId.isNullOrBlank()) refuse("request_id ausente.")
        // The same request_id again answers the ticket it opened.
        val ticket = state.tickets.getOrPut(req.requestId) { kept(p, raw()).apply { addProperty("_ticket", "T-${state.nextId()}") } }
        Reply(201, SupportWire(true, "Recebemos seu chamado. Responderemos pelo contato informado.",
            SupportDataWire(TicketWire(ticket.get("_ticket").asString))))
    }
}
