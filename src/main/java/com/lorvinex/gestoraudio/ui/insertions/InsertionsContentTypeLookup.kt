package com.lorvinex.gestoraudio.ui.insertions

// Content type lendo itens diretamente pelo indice.
class InsertionsContentTypeLookup(private val contentType: (Any?) -> Any?, private val items: kotlin.collections.List<Any?>) : (Int) -> Any? {
    /**
     * Same rule: an index outside items makes items[index] throw.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
