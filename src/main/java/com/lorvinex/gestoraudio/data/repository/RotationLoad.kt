/*
 * Load result for the rotation state: the state on success, an offline case with no data, or a
 * typed failure with a message.
 */
package com.lorvinex.gestoraudio.data.repository

import com.lorvinex.gestoraudio.core.prefs.PrefsFailure

sealed class RotationLoad {
    data class Success(val state: RotationState) : RotationLoad()
    object Offline : RotationLoad()
    data class Failed(val failure: PrefsFailure, val message: String) : RotationLoad()
}
