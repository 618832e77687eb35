package com.lorvinex.gestoraudio.data.repository

import com.lorvinex.gestoraudio.core.prefs.InsertionChoice
import com.lorvinex.gestoraudio.core.prefs.InsertionItem

/**
 * A calendar of spot insertions — the catalogue to choose among, with the
 * operator's current picks and rotation interval.
 */
data class InsertionList(
    val items: List<InsertionItem>,
    val choices: Map<Long, InsertionChoice>,
    val interval: Int
)
