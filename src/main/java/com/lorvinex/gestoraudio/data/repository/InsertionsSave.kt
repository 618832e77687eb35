/*
 * Save result for the insertion calendar: the stored list, an offline case, or a rejection
 * carrying its failure kind and message.
 */
package com.lorvinex.gestoraudio.data.repository

import com.lorvinex.gestoraudio.core.prefs.PrefsFailure

sealed class InsertionsSave {
    data class Saved(val list: InsertionList) : InsertionsSave()
    object Offline : InsertionsSave()
    data class Rejected(val failure: PrefsFailure, val message: String) : InsertionsSave()
}
