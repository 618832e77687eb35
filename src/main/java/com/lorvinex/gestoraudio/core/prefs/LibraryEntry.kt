package com.lorvinex.gestoraudio.core.prefs

/** Linha da biblioteca local.
 *  `programmable` = existe na programação atual; `manual` = existe no
 *  cache manual. Um item pode ser os dois. `manualPlayable` só vale quando
 *  `manual`. */
data class LibraryEntry(
    val id: Long, val title: String, val type: String, val durationSec: Int,
    val programmable: Boolean, val manual: Boolean, val manualPlayable: Boolean,
)
