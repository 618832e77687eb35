package com.lorvinex.gestoraudio.core.schedule

/**
 * Monta a linha do tempo da programação a partir da lista (já em ordem de reprodução) e do que
 * está tocando. Puro e sem Android — testável fora do aparelho.
 *
 *  - Marca a faixa atual como `live` e dá a ela o início informado.
 *  - Devolve SÓ o que ainda vem (atual + próximos), dando a volta na lista quando chega ao fim.
 *  - Sem faixa atual conhecida, devolve o começo da lista sem horários.
 */
object ProgrammingTimeline {

    /**
     * @param rows lista inteira da programação na ordem de reprodução
     * @param liveId id da entrada que está no ar (null = não sei o que está tocando)
     * @param liveStartedAtMs epoch ms do início real da atual (null = ainda não confirmado)
     * @param limit quantidade máxima de itens na trilha
     */
    fun build(
        rows: List<TimelineRow>,
        liveId: Long?,
        liveStartedAtMs: Long?,
        limit: Int = 60,
    ): List<TimelineEntry> {
        // An empty list or a limit of zero or less yields an empty timeline.
        if (rows.isEmpty() || limit <= 0) return emptyList()

        // Ponto de partida = a atual, se conhecida; senão começa do primeiro da lista.
        val liveIdx = if (liveId != null) rows.indexOfFirst { it.id == liveId } else -1
        // A null liveId or an id not found in rows both fall back to the head of the list, with no
        // live mark and no times.
        if (liveIdx < 0) {
            return rows.take(limit).map { TimelineEntry(it.id, it.title, it.type, startMs = null, live = false, artist = it.artist) }
        }

        val entries = ArrayList<TimelineEntry>(minOf(limit, rows.size))
        // A start of zero or less counts as unknown, so every startMs stays null.
        var at: Long? = liveStartedAtMs?.takeIf { it > 0L }
        // Capping at rows.size means the wraparound never lists an entry twice.
        val n = minOf(limit, rows.size)
        for (k in 0 until n) {
            // With 5 rows, live at index 3 and limit 60, the order is 3, 4, 0, 1, 2.
            val row = rows[(liveIdx + k) % rows.size]
            entries += TimelineEntry(row.id, row.title, row.type, startMs = at, live = k == 0, artist = row.artist)
            // Avança o relógio pela duração da faixa, se conhecida; senão perde a precisão daqui em diante.
            at = at?.takeIf { row.durationSec > 0 }?.let { it + row.durationSec * 1000L }
        }
        return entries
    }

    /** Rótulo de exibição do tipo de conteúdo. */
    fun tag(rawType: String): String = when (rawType.trim().lowercase()) {
        "music", "" -> "MÚSICA"; "jingle" -> "VINHETA"; "announcement" -> "AVISO"
        "promotion" -> "PROMOÇÃO"; "campaign" -> "CAMPANHA"; "institutional" -> "INSTITUCIONAL"
        "narration" -> "LOCUÇÃO"; else -> rawType.trim().uppercase()
    }

    /** Sublinha da faixa: o ARTISTA quando é música, senão a etiqueta do tipo (VINHETA/AVISO/…). */
    fun subtitle(rawType: String, artist: String): String =
        if (isMusic(rawType)) artist.trim().uppercase().ifEmpty { tag(rawType) } else tag(rawType)

    /** Música é o padrão: exibe o artista em vez de um rótulo repetido de tipo. */
    fun isMusic(rawType: String): Boolean {
        // A blank type counts as music, matching tag() labelling "" as MÚSICA.
        val t = rawType.trim().lowercase()
        return t.isEmpty() || t == "music"
    }
}
