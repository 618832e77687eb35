package com.lorvinex.gestoraudio.core.playback

import com.lorvinex.gestoraudio.core.database.model.PlayableRow
import com.lorvinex.gestoraudio.core.security.ProgrammingLock

/** Esvazia a programação sem autenticação ou com bloqueio de programação ativo. */
internal class PlaylistGate {
    /**
     * A non-null lock empties the list even when authenticated; otherwise the list passes
     * unchanged.
     */
    operator fun invoke(
        authed: Boolean,
        list: List<PlayableRow>,
        lock: ProgrammingLock?,
    ): List<PlayableRow> = if (!authed || lock != null) emptyList() else list
}
