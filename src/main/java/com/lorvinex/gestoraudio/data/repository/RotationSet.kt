/*
 * Write result for the rotation state: the saved state, an offline case, or a rejection carrying
 * its failure kind and message.
 */
package com.lorvinex.gestoraudio.data.repository

import com.lorvinex.gestoraudio.core.prefs.PrefsFailure

sealed class RotationSet {
    data class Saved(val state: RotationState) : RotationSet()
    object Offline : RotationSet()
    data class Rejected(val failure: PrefsFailure, val message: String) : RotationSet()
}
