package com.lorvinex.gestoraudio.core.insertion

/** Persistência do último catálogo recebido. */
interface InsertionCacheStorage {
    /**
     * Null means there is no saved catalog to use.
     */
    fun load(): CachedInsertionList?
    fun save(list: CachedInsertionList)
    fun clear()
}
