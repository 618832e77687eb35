package com.lorvinex.gestoraudio.data.repository

import com.lorvinex.gestoraudio.core.prefs.PrefsFailure

/**
 * Resultado de carregar a lista de faixas.
 */
sealed class TracksLoad {
    /**
     * The loaded list, carrying its disabled ids and truncation flag.
     */
    data class Success(val list: TrackList) : TracksLoad()
    data class Failed(val failure: PrefsFailure, val message: String) : TracksLoad()

    /** Sem acesso à rede ou serviço indisponível. */
    object Offline : TracksLoad()
}
