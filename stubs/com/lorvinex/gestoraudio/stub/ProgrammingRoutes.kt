// Stand-in for the app's server (tests and tries only); NOT part of the app.
// Playlists, their selection and rotation, and the programming preferences (interval, tracks, insertions).
package com.lorvinex.gestoraudio.stub

import kotlin.math.roundToInt

private val LEVELS = setOf("low", "normal", "high")
private const val MAX_TRACKS = 300
private const val SELECTIONS_PER_MINUTE = 10

internal fun StubServer.programmingRoutes() {
    get("playlists") {
        val p = device()
        val page = (q("page")?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val perPage = (q("per_page")?.toIntOrNull() ?: 20).coerceIn(1, 100)
        val all = state.seed.playlists
        ok(PlaylistsWire(all.drop((page - 1) * perPage).take(perPage).map(state::playlistWire), all.size, state.selectionWire(p)))
    }

    post("playlist-selection") {
        val p = device()
        val req = read<SelectReq>()
        if (req.playlistId == null || req.baseVersion == null || req.requestId.isNullOrBlank()) {
            throw StubError(400, "invalid_request", "playlist_id, base_version e request_id são obrigatórios.")
        }
        // The same request_id again (a replay after a lost answer) changes nothing.
        if (req.requestId in p.appliedSelections) return@post ok(SelectWire(false, true, state.selectionWire(p)))
        val now = System.currentTimeMillis()
        while (p.selectionTimes.isNotEmpty() && now - p.selectionTimes.first() > 60_000) p.selectionTimes.removeFirst()
        fun refuse(status: Int, code: String, msg: String): Nothing =
            throw StubError(status, code, msg, SelectWire(null, null, state.selectionWire(p)))
        val pl = state.playlist(req.playlistId) ?: refuse(404, "playlist_unavailable", "Esta playlist não está mais disponível.")
        if (!state.playable(pl)) refuse(422, "playlist_not_ready", "Esta playlist ainda não tem músicas prontas.")
        if (req.baseVersion != p.selection.version) refuse(409, "version_conflict", "A seleção mudou; atualize e escolha de novo.")
        if (p.selectionTimes.size >= SELECTIONS_PER_MINUTE) refuse(429, "rate_limited", "Muitas trocas em pouco tempo.")
        p.appliedSelections += req.requestId
        p.selectionTimes.addLast(now)
        val changed = pl.id != p.selection.playlistId || p.selection.status != "confirmed"
        if (changed) {
            p.selection = Selection("confirmed", pl.id, p.selection.version + 1, state.stamp())
            p.scheduleVersion++
        }
        ok(SelectWire(changed, false, state.selectionWire(p)))
    }

    get("playlist-rotation") { ok(rotation(device())) }

    post("playlist-rotation") {
        val p = device()
        val req = read<RotationReq>()
        val enabled = req.enabled ?: throw StubError(400, "invalid_request", "enabled é obrigatório.")
        val keys = rotationIntervals().map { it.key }
        if (req.interval != null && req.interval !in keys) throw StubError(422, "invalid_request", "Intervalo desconhecido.")
        val ids = req.playlistIds ?: p.rotationPlaylists
        if (ids.any { id -> state.playlist(id)?.let(state::playable) != true }) {
            throw StubError(422, "invalid_request", "Alguma playlist escolhida não existe ou não tem músicas.")
        }
        if (enabled && ids.distinct().size < 2) throw StubError(422, "too_few_enabled", "Escolha ao menos duas playlists.")
        p.rotationEnabled = enabled
        p.rotationInterval = req.interval ?: p.rotationInterval
        p.rotationPlaylists = ids.distinct()
        ok(rotation(p))
    }

    get("preferences") { ok(PreferencesWire(interval(device()))) }

    post("preferences/insertion-interval") {
        val p = device()
        val value = read<IntervalReq>().value ?: throw StubError(400, "invalid_request", "value é obrigatório.")
        if (value !in 1..10) throw StubError(422, "invalid_interval", "Escolha um número de 1 a 10.")
        if (!state.playable(state.current(p))) throw StubError(409, "no_schedule", "Ainda não há programação neste aparelho.")
        if (value != p.interval) {
            p.interval = value
            p.scheduleVersion++
        }
        ok(interval(p))
    }

    get("programming/tracks") { ok(tracks(device())) }

    post("programming/tracks") {
        val p = device()
        val asked = read<SaveTracksReq>().disabledIds ?: throw StubError(400, "invalid_request", "disabled_ids é obrigatório.")
        val list = state.current(p).tracks
        if (list.isEmpty()) throw StubError(409, "no_schedule", "Ainda não há programação neste aparelho.")
        val off = asked.filter { it in list }.toSet()
        val min = state.site.minEnabledTracks.coerceAtMost(list.size)
        if (list.size - off.size < min) throw StubError(422, "too_few_enabled", "Deixe ao menos $min músicas ligadas.")
        val before = p.disabledTracks.toSet()
        p.disabledTracks.removeAll(list.toSet())
        p.disabledTracks.addAll(off)
        if (before != p.disabledTracks) p.scheduleVersion++
        ok(tracks(p))
    }

    get("programming/insertions") { ok(progInsertions(device())) }

    post("programming/insertions") {
        val p = device()
        val items = read<SaveInsertionsReq>().items ?: throw StubError(400, "invalid_request", "items é obrigatório.")
        val byId = state.seed.insertions.associateBy { it.id }
        items.forEach {
            if (it.id == null || it.id !in byId) throw StubError(422, "invalid_request", "Inserção desconhecida: ${it.id}.")
            if (it.level != null && it.level !in LEVELS) throw StubError(422, "invalid_request", "Nível inválido: ${it.level}.")
        }
        val before = state.seed.insertions.map { state.choice(p, it).let { c -> c.enabled to c.level } }
        items.forEach {
            val was = state.choice(p, byId.getValue(it.id!!))
            p.choices[it.id] = Choice(it.enabled ?: was.enabled, it.level ?: was.level)
        }
        if (before != state.seed.insertions.map { state.choice(p, it).let { c -> c.enabled to c.level } }) p.scheduleVersion++
        ok(progInsertions(p))
    }
}

private fun StubServer.rotationIntervals() = state.seed.rotation.intervals

private fun StubServer.rotation(p: Player) = state.seed.rotation.let {
    RotationWire(p.rotationEnabled, it.favoriteStyles, it.energyTimeline, state.now().dayOfWeek.value, p.rotationInterval,
        it.intervals, p.rotationPlaylists)
}

private fun StubServer.interval(p: Player) = state.site.insertionInterval.let { IntervalWire(p.interval, p.interval != it, 1, 10, it) }

private fun StubServer.tracks(p: Player): TracksWire {
    val list = state.current(p).tracks.mapNotNull { state.media[it] }
    val shown = list.take(MAX_TRACKS).map { TrackWire(it.id, it.name, it.seconds.roundToInt(), it.id !in p.disabledTracks) }
    return TracksWire(shown, list.size, list.count { it.id !in p.disabledTracks }, list.size > MAX_TRACKS,
        state.site.minEnabledTracks.coerceAtMost(list.size), p.scheduleId(), p.scheduleVersion, "playlist")
}

private fun StubServer.progInsertions(p: Player): ProgInsertionsWire {
    val items = state.seed.insertions.map {
        val c = state.choice(p, it)
        ProgInsertionWire(it.id, it.name, it.type, it.seconds.roundToInt(), it.source, c.enabled, c.level, it.defaultLevel)
    }
    return ProgInsertionsWire(items, items.size, items.count { it.enabled }, p.interval)
}
