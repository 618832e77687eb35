/*
 * Looks up the item at a list position and returns its key.
 */
package com.lorvinex.gestoraudio.ui.schedule

internal class ItemKeyAdapter(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
