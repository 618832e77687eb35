/*
 * Keeps insertion items by id, so one can be read, upserted or forgotten.
 */
package com.lorvinex.gestoraudio.core.insertion

/** Catálogo persistido de inserções. */
interface InsertionCatalog {
    fun cached(id: Long): InsertionItem?
    fun upsert(item: InsertionItem)
    fun forget(id: Long)
}
