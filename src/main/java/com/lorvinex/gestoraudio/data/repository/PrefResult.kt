/*
 * Confirmed and Pending carry no data, while Rejected holds the failure kind and a message.
 */
package com.lorvinex.gestoraudio.data.repository

import com.lorvinex.gestoraudio.core.prefs.PrefsFailure

/** Outcome of a preference write. */
sealed class PrefResult {
    object Confirmed : PrefResult()
    object Pending : PrefResult()
    data class Rejected(val failure: PrefsFailure, val message: String) : PrefResult()
}
