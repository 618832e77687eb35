package com.lorvinex.gestoraudio.ui.insertions

// Key lendo itens diretamente pelo indice.
class InsertionsKeyLookup(private val key: (Any?) -> Any?, private val items: kotlin.collections.List<Any?>) : (Int) -> Any? {
    /**
     * The index must lie within items, otherwise items[index] throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
