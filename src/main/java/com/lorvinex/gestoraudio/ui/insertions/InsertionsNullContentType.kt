package com.lorvinex.gestoraudio.ui.insertions

// Content type padrao dos itens lazy: sempre null.
object InsertionsNullContentType : (Any?) -> Nothing? {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(unused: Any?): Nothing? = null
}
