/*
 * Load result for the insertion calendar: the list on success, an offline case with no data, or a
 * typed failure with a message.
 */
package com.lorvinex.gestoraudio.data.repository

import com.lorvinex.gestoraudio.core.prefs.PrefsFailure

sealed class InsertionsLoad {
    data class Success(val list: InsertionList) : InsertionsLoad()
    object Offline : InsertionsLoad()
    data class Failed(val failure: PrefsFailure, val message: String) : InsertionsLoad()
}
