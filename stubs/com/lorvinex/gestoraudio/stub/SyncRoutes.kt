// Stand-in for the app's server (tests and tries only); NOT part of the app.
// What the sync reads and reports: config, schedule, media, sync-complete.
package com.lorvinex.gestoraudio.stub

import com.google.gson.JsonObject

internal fun StubServer.syncRoutes() {
    get("config") {
        val p = device()
        val c = state.clients.getValue(p.clientId)
        val site = state.site
        ok(ConfigWire(p.uuid, p.code, p.name, site.timezone, p.scheduleId(), p.scheduleVersion, site.heartbeatInterval,
            site.pauseMode, c.code, c.name, site.openingHours, state.playlistWire(state.current(p)), site.audioSettings,
            state.selectionWire(p)))
    }

    get("schedule") {
        val p = device()
        state.lockGate(p)
        val local = q("version")?.toIntOrNull() ?: 0
        if (local == p.scheduleVersion) ok(ScheduleWire(p.scheduleId(), p.scheduleVersion, null), "Programação em dia.", upToDate = true)
        else ok(ScheduleWire(p.scheduleId(), p.scheduleVersion, state.scheduleItems(p, origin)))
    }

    // The media of the current schedule whose SHA-256 is not among known_hashes[].
    get("media") {
        val p = device()
        state.lockGate(p)
        val known = query["known_hashes[]"].orEmpty().map { it.lowercase() }.toSet()
        val missing = state.scheduleItems(p, origin).distinctBy { it.mediaId }.filter { it.hash !in known }
            .mapIndexed { i, it -> it.copy(position = i, startTime = 0.0) }
        ok(MediaSyncWire(missing, missing.size))
    }

    post("sync-complete") {
        val p = device()
        val req = read<SyncCompleteReq>()
        if (req.scheduleId == null || req.status.isNullOrBlank()) {
            throw StubError(422, "invalid_request", "schedule_id e status são obrigatórios.")
        }
        state.syncCompletes += kept(p, raw())
        ok(null, "Sincronização registrada.")
    }
}

/** A device's request body as kept for the admin path: the body plus who sent it and when. */
internal fun Call.kept(p: Player, body: JsonObject): JsonObject = body.deepCopy().apply {
    addProperty("_player_code", p.code)
    addProperty("_received_at", state.stamp())
}
