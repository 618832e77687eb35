/*
 * Pairs the rows shown in the insertion list with its loading status.
 */
package com.lorvinex.gestoraudio.core.insertion

data class InsertionListState(
    val rows: List<InsertionRow> = emptyList(),
    val status: ListStatus = ListStatus.Idle,
)
