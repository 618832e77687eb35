package com.lorvinex.gestoraudio.core.playlist

/**
 * Agrupamento visual “pai / filhas” das playlists.
 *
 * Uma filha cujo parentId não resolve para nenhuma playlist na lista, ou aponta
 * para ela mesma, vira raiz (órfão não some).
 */
object PlaylistGrouping {

    /**
     * Agrupa a lista na ordem de [rows]. Raízes sem filhas saem com children vazia;
     * filhas preservam a ordem de [rows].
     */
    fun <T> group(rows: List<T>, idOf: (T) -> Long, parentOf: (T) -> Long?): List<PlaylistGroup<T>> {
        // Duplicate ids share one key, so roots with the same id get the same children.
        val ids = rows.map(idOf).toSet()
        // Only a root takes children: a row whose parent is itself a child, or part of a loop of
        // parents, stays a root, so it is not filed under a group that is never emitted.
        val rootIds = rows.filter { parentOf(it).let { p -> p == null || p == idOf(it) || p !in ids } }
            .map(idOf).toSet()
        val kids = LinkedHashMap<Long, MutableList<T>>()
        for (r in rows) {
            val p = parentOf(r)
            // A child is filed only when its parent is a root in rows and is not itself.
            if (p != null && p != idOf(r) && p in rootIds) kids.getOrPut(p) { mutableListOf() }.add(r)
        }
        val out = ArrayList<PlaylistGroup<T>>()
        for (r in rows) {
            val p = parentOf(r)
            // This must stay the same test as above, or a row shows up twice or disappears.
            val isChild = p != null && p != idOf(r) && p in rootIds
            if (!isChild) out.add(PlaylistGroup(r, kids[idOf(r)] ?: emptyList()))
        }
        return out
    }

    /**
     * Expansão de cada grupo: a escolha do usuário prevalece; sem ela, o grupo
     * fica aberto se tiver filha ativa.
     */
    fun isExpanded(userChoice: Boolean?, hasActiveChild: Boolean): Boolean =
        userChoice ?: hasActiveChild
}
