/*
 * Plain value with three flags; no combination of them is rejected here.
 */
package com.lorvinex.gestoraudio.core.playlist

data class ItemState(
    val confirmed: Boolean,
    val pending: Boolean,
    val loaded: Boolean,
)
