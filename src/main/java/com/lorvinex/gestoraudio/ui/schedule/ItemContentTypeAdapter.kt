/*
 * Turns a function of each item into one that takes the item's list position.
 */
package com.lorvinex.gestoraudio.ui.schedule

internal class ItemContentTypeAdapter(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
