package com.lorvinex.gestoraudio.ui.insertions

import com.lorvinex.gestoraudio.core.prefs.LibraryEntry

// Chave dos itens lazy: o id da entrada.
internal object InsertionsEntryKey : (LibraryEntry) -> Any {
    /**
     * Ids must be unique in the list, since lazy lists reject duplicate keys.
     */
    override fun invoke(entry: LibraryEntry): Any = entry.id
}
