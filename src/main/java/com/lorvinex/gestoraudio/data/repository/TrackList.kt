package com.lorvinex.gestoraudio.data.repository

import com.lorvinex.gestoraudio.core.prefs.TrackItem

/**
 * Lista de faixas, com o controle de habilitação.
 *
 * @property tracks as faixas da lista.
 * @property disabled ids DESABILITADOS.
 * @property truncated a lista foi truncada.
 */
data class TrackList(val tracks: List<TrackItem>, val disabled: Set<Long>, val truncated: Boolean)
