package com.lorvinex.gestoraudio.ui.playlists

import com.lorvinex.gestoraudio.core.playlist.ApplyScope
import com.lorvinex.gestoraudio.core.playlist.PlaylistScreenLogic
import com.lorvinex.gestoraudio.core.playlist.RotationInterval

/** Estado imutável da tela de playlists. */
data class PlaylistsUiState(
    val loading: Boolean = true,
    /** Existe um catálogo. */
    val hasCatalog: Boolean = false,
    val rows: List<PlaylistRow> = emptyList(),
    /** Card "No ar agora". Nulo = sem programação no ar. */
    val currentId: Long? = null,

    /** Seção de automação (o toggle e o intervalo). */
    val auto: Boolean = false,
    /** O plano do catálogo tem automação. */
    val autoAvailable: Boolean = false,
    val intervals: List<RotationInterval> = PlaylistScreenLogic.DEFAULT_INTERVALS,
    val interval: String = "day",
    val marked: Set<Long> = emptySet(),

    /** Card de troca imediata. */
    val selectedId: Long? = null,
    val scope: ApplyScope = ApplyScope.TODAY,

    val busy: Boolean = false,

    /** Banners de resultado. */
    val manualDone: Boolean = false,
    val autoSaved: Boolean = false,

    /** Se a configuração de automação diverge do que está salvo. */
    val autoChanged: Boolean = false,

    val error: Banner? = null,
) {
    /** O nome da seleção atual, nulo quando não há seleção válida. */
    val selectedName: String?
        get() = rows.firstOrNull { it.info.id == selectedId }?.info?.name

    /** Trocar agora só faz sentido com uma playlist escolhida e diferente da atual. */
    val manualChanged: Boolean
        get() = PlaylistScreenLogic.manualCanApply(selectedId, currentId)

    /** Habilitado quando não há envio em curso e a seção ativa permite aplicar. */
    val buttonEnabled: Boolean
        get() = !busy && (
            if (auto) PlaylistScreenLogic.autoCanSave(marked.size, autoChanged)
            else manualChanged
            )

    /**
     * While sending, this label overrides both sections.
     */
    val buttonText: String
        get() = if (busy) {
            "Enviando…"
        } else if (auto) {
            PlaylistScreenLogic.autoButton(marked.size, autoChanged)
        } else {
            // Unlike the note, the button receives manualDone unmasked by manualChanged.
            PlaylistScreenLogic.manualButton(selectedName, manualChanged, scope, manualDone)
        }

    /**
     * An error banner's text replaces the section note whenever one is set, in either mode.
     */
    val note: String?
        get() = error?.text ?: if (auto) {
            // The saved confirmation only shows while nothing has been edited since saving; any
            // change to the automation setup reverts the note.
            PlaylistScreenLogic.autoNote(
                PlaylistScreenLogic.intervalLabel(interval, intervals),
                autoSaved && !autoChanged,
            )
        } else {
            // The done confirmation is dropped as soon as a new, different selection makes a
            // manual switch possible again.
            PlaylistScreenLogic.manualNote(scope, manualDone && !manualChanged)
        }
}
