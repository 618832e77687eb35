package com.lorvinex.gestoraudio.data.repository

import com.lorvinex.gestoraudio.core.prefs.PrefsFailure

/**
 * Resultado de salvar a lista de faixas.
 */
sealed class TracksSave {
    /**
     * The list that the successful save produced.
     */
    data class Saved(val list: TrackList) : TracksSave()
    data class Rejected(val failure: PrefsFailure, val message: String) : TracksSave()
    object Offline : TracksSave()
}
