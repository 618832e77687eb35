package com.lorvinex.gestoraudio.core.insertion

/**
 * Etapa lógica da execução de uma insercão.
 */
enum class ExecutionPhase {
    /** Sem execução em andamento. */
    IDLE,
    PREPARING,
    READY,
    PLAYING,
    RESTORING,
    COMPLETED,
    FAILED,
    INTERRUPTED;

    /**
     * IDLE is neither active nor terminal. Every other phase is exactly one of the two.
     */
    val isActive: Boolean
        get() = this == PREPARING || this == READY || this == PLAYING || this == RESTORING
    val isTerminal: Boolean
        get() = this == COMPLETED || this == FAILED || this == INTERRUPTED
}
