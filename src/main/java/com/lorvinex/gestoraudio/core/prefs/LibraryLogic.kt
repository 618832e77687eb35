package com.lorvinex.gestoraudio.core.prefs

/** Agrega a biblioteca local visível a partir da programação atual e do
 *  cache manual.
 *
 *  - Junta por `id`; não duplica.
 *  - Tipo vem do tipo da mídia. Não infere pelo título.
 *  - Filtros: Todas ou o tipo presente; busca por título e tipo, com a
 *    mesma normalização das trilhas. */
object LibraryLogic {

    const val ALL = "Todas"

    fun merge(programming: List<InsertionItem>, manual: List<ManualEntry>): List<LibraryEntry> {
        // If manual has two entries with the same id, associateBy keeps the last one, so that one
        // sets manualPlayable.
        val manualById = manual.associateBy { it.id }
        val merged = programming.map { p ->
            val m = manualById[p.id]
            LibraryEntry(
                id = p.id, title = p.title, type = p.type, durationSec = p.durationSec,
                programmable = true, manual = m != null, manualPlayable = m?.playable == true,
            )
        }.toMutableList()
        val progIds = merged.map { it.id }.toHashSet()
        // Manual entries already in the programming are skipped here because the first pass has
        // already marked them manual. Each id is added once, with the entry associateBy kept.
        for (m in manualById.values) if (m.id !in progIds) {
            merged.add(LibraryEntry(
                id = m.id, title = m.name, type = m.type, durationSec = m.durationSec,
                programmable = false, manual = true, manualPlayable = m.playable,
            ))
        }
        return merged  // programação primeiro, depois os exclusivos do manual
    }

    /**
     * distinct keeps first-seen order, so programming types come first among the chips. Filtering
     * compares against this same label, so chip values must come from here.
     */
    fun chips(entries: List<LibraryEntry>): List<String> =
        listOf(ALL) + entries.map { InsertionSelectionLogic.typeLabel(it.type.lowercase()) }.distinct()

    fun filter(entries: List<LibraryEntry>, chip: String, query: String): List<LibraryEntry> {
        val q = TrackSelectionLogic.fold(query)
        return entries.filter { e ->
            val label = InsertionSelectionLogic.typeLabel(e.type.lowercase())
            (chip == ALL || chip == label) &&
                (q.isEmpty() ||
                    TrackSelectionLogic.fold(e.title).contains(q) ||
                    TrackSelectionLogic.fold(label).contains(q))
        }
    }

    /** Linha secundária: duração + estado de programação. */
    fun subtitle(e: LibraryEntry, enabled: Boolean?): String {
        val duration = TrackSelectionLogic.duration(e.durationSec)
        // A null enabled on a programmable entry counts as out of the programming. Manual-only
        // entries get no state.
        val state = when {
            !e.programmable -> ""
            enabled == true -> "Na programação"
            else -> "Fora da programação"
        }
        // Empty parts are dropped so no separator dangles. If both parts are empty, the result is
        // "".
        return listOf(duration, state).filter { it.isNotEmpty() }.joinToString(" · ")
    }
}
