package com.lorvinex.gestoraudio.core.insertion

/** Recebe os eventos de execução de inserção. */
interface InsertionEventSink {
    /**
     * Receives one call per event; status() gives that event's level.
     */
    fun emit(event: InsertionEvent)
}
