package com.lorvinex.gestoraudio.core.insertion

/** A catalogue row paired with its local file availability. */
data class InsertionRow(
    val item: InsertionItem,
    val availability: FileAvailability,
)
