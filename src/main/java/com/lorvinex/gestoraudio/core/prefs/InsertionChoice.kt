package com.lorvinex.gestoraudio.core.prefs

/** Escolha de inserção antes de salvar: se toca e com que frequência. */
data class InsertionChoice(val enabled: Boolean, val level: InsertionLevel)
