/*
 * Pure rules for a track on/off picker. The state is the set of disabled track ids, and the
 * enabled count is derived from it. toggle, canSave and the notice all measure against minEnabled.
 * filter uses fold for title search that ignores accents and case.
 */
package com.lorvinex.gestoraudio.core.prefs

import java.text.Normalizer
import java.util.Locale

/**
 * Lógica pura do seletor de músicas ligadas (sem Android). Mantém um mínimo de músicas ligadas.
 */
object TrackSelectionLogic {

    const val MIN_ENABLED = 3

    /**
     * The minimum is three, or the whole total when there are fewer tracks. For example, a total
     * of 2 gives 2, a total of 10 gives 3, and a negative total gives 0.
     */
    fun minEnabled(total: Int): Int = minOf(MIN_ENABLED, maxOf(0, total))

    fun enabledCount(total: Int, disabled: Set<Long>): Int = maxOf(0, total - disabled.size)

    /**
     * For example, with a total of 5 and 2 disabled, 5 − 3 = 2 is below 3, so this returns false.
     */
    fun canDisableOneMore(total: Int, disabled: Set<Long>): Boolean =
        total - (disabled.size + 1) >= minEnabled(total)

    fun toggle(total: Int, disabled: Set<Long>, id: Long): Set<Long> =
        when {
            // Re-enabling a track is always allowed, even when the minimum is already reached.
            disabled.contains(id) -> disabled - id
            canDisableOneMore(total, disabled) -> disabled + id
            else -> disabled
        }

    fun enableAll(): Set<Long> = emptySet()

    /**
     * Saving needs a real change and enough tracks left on. A total of 0 can never be saved.
     */
    fun canSave(total: Int, original: Set<Long>, current: Set<Long>): Boolean =
        total > 0 && current != original && (total - current.size) >= minEnabled(total)

    fun summary(total: Int, disabled: Set<Long>): String {
        val on = enabledCount(total, disabled)
        return if (total == 1) "1 música" else "$on de $total músicas ligadas"
    }

    fun minimumNotice(total: Int): String = "Deixe pelo menos ${minEnabled(total)} músicas ligadas."

    fun filter(tracks: List<TrackItem>, query: String): List<TrackItem> {
        val q = fold(query)
        if (q.isEmpty()) return tracks
        return tracks.filter { fold(it.title).contains(q) }
    }

    /**
     * fold lowercases the text, splits accented letters into base letter plus mark with NFD, and
     * then strips the marks. For example, "Canção" becomes "cancao".
     */
    fun fold(text: String): String {
        val lower = text.trim().lowercase(Locale.ROOT)
        val nfd = Normalizer.normalize(lower, Normalizer.Form.NFD)
        return nfd.replace("\\p{M}+".toRegex(), "")
    }

    fun duration(sec: Int): String {
        if (sec <= 0) return ""
        val h = sec / 3600
        val m = (sec % 3600) / 60
        val s = sec % 60
        // For example, 3725 gives "1:02:05" and 125 gives "2:05".
        return if (h > 0) String.format("%d:%02d:%02d", h, m, s) else String.format("%d:%02d", m, s)
    }

    /**
     * Only ids explicitly mapped to false count as disabled. Missing ids count as enabled.
     */
    fun disabledOf(tracks: List<TrackItem>, enabledById: Map<Long, Boolean>): Set<Long> =
        tracks.filter { enabledById[it.id] == false }.map { it.id }.toSet()
}
