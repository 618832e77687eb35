package com.lorvinex.gestoraudio.core.prefs

/** Inserções da programação — **pura**. */
object InsertionSelectionLogic {

    /** Rótulo amigável do tipo. Nunca vaza valores técnicos da API. */
    fun typeLabel(type: String): String = when (type) {
        "jingle" -> "Jingle"
        "announcement" -> "Comunicado"
        "promotion" -> "Promoção"
        "institutional" -> "Institucional"
        "narration" -> "Narração"
        "campaign" -> "Campanha"
        else -> "Inserção"
    }

    /** "Jingle · 0:08". Sem duração conhecida mostra só o tipo. */
    fun subtitle(item: InsertionItem): String {
        val d = TrackSelectionLogic.duration(item.durationSec)
        return if (d.isEmpty()) typeLabel(item.type) else "${typeLabel(item.type)} · $d"
    }

    /** Inserções ligadas — pro resumo "2 de 4 na programação". */
    fun enabledCount(choices: Map<Long, InsertionChoice>): Int = choices.values.count { it.enabled }

    /** Resumo do cabeçalho. */
    fun summary(total: Int, enabled: Int): String = when {
        // Zero items wins over any enabled count.
        total == 0 -> "Nenhuma inserção"
        // With a single item, any enabled count other than 1 reads as out of the programme.
        total == 1 -> if (enabled == 1) "1 inserção na programação" else "Inserção fora da programação"
        else -> "$enabled de $total inserções na programação"
    }

    /** Uma frase que explica o ritmo quando entra inserção ("A cada 3 músicas entra uma inserção…"). */
    fun rhythm(interval: Int): String =
        "${IntervalLogic.label(interval)} entra uma inserção. Elas se revezam, sem repetir em sequência."

    /** Alterna uma inserção; id desconhecido devolve o mapa intacto. */
    fun toggle(choices: Map<Long, InsertionChoice>, id: Long): Map<Long, InsertionChoice> {
        // An unknown id returns the same map instance, so hasChanges stays false.
        val c = choices[id] ?: return choices
        // Map plus pair builds a new map and leaves the input untouched. original stays comparable
        // against current.
        return choices + (id to c.copy(enabled = !c.enabled))
    }

    /** Define a frequência; repetir o mesmo nível não altera identidade. */
    fun setLevel(choices: Map<Long, InsertionChoice>, id: Long, level: InsertionLevel): Map<Long, InsertionChoice> {
        val c = choices[id] ?: return choices
        // An unchanged level returns the same instance, so picking the current level again never
        // counts as a change.
        return if (c.level == level) choices else choices + (id to c.copy(level = level))
    }

    /** O estado inicial da tela É o da API. */
    fun initial(serverChoices: Map<Long, InsertionChoice>): Map<Long, InsertionChoice> = serverChoices

    /** Houve mudança em relação ao que a API mandou? */
    fun hasChanges(original: Map<Long, InsertionChoice>, current: Map<Long, InsertionChoice>): Boolean =
        original != current

    /** Só dá pra salvar com itens carregados E mudança confirmada. */
    fun canSave(original: Map<Long, InsertionChoice>, current: Map<Long, InsertionChoice>): Boolean =
        current.isNotEmpty() && hasChanges(original, current)

    /** Aviso — só existe com inserção e TODAS desligadas. */
    fun emptyNotice(enabled: Int, total: Int): String? =
        if (total > 0 && enabled == 0) "Sem nenhuma inserção ligada, só a música toca." else null

    /** Busca acento-insensível no título e no tipo amigável. */
    fun filter(items: List<InsertionItem>, query: String): List<InsertionItem> {
        // The query is folded the same way as titles and type labels, so accents don't block a
        // match.
        val q = TrackSelectionLogic.fold(query)
        // A query that folds to empty returns the full list unfiltered.
        if (q.isEmpty()) return items
        return items.filter { i ->
            TrackSelectionLogic.fold(i.title).contains(q) ||
                TrackSelectionLogic.fold(typeLabel(i.type)).contains(q)
        }
    }

    /** Lista inteira ordenada por id: (id, ligada, chave do nível). */
    fun toRequest(current: Map<Long, InsertionChoice>): List<Triple<Long, Boolean, String>> =
        current.entries.sortedBy { it.key }.map { Triple(it.key, it.value.enabled, it.value.level.key) }
}
