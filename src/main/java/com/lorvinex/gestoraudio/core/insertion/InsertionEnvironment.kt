package com.lorvinex.gestoraudio.core.insertion

/** Relógio + sinais locais de prontidão. */
interface InsertionEnvironment {
    val isAuthenticated: Boolean
    /** Dentro da janela de funcionamento. */
    val isOpenNow: Boolean
    /**
     * Current time in milliseconds, taken from the environment rather than the system.
     */
    fun nowMs(): Long
}
