package com.lorvinex.gestoraudio.core.insertion

/**
 * Guarda a engine de reprodução atual para o controlador de inserção.
 * Null = engine indisponível.
 */
class InsertionEngineHolder {
    /**
     * Volatile, so an engine swapped or cleared on one thread is seen by the others.
     */
    @Volatile
    var engine: InsertionPlaybackEngine? = null
}
