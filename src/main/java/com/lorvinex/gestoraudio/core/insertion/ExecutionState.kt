package com.lorvinex.gestoraudio.core.insertion

/**
 * Estado vivo da execução de uma insercão.
 */
data class ExecutionState(
    val phase: ExecutionPhase = ExecutionPhase.IDLE,
    val insertionId: Long? = null,
    val insertionName: String? = null,
    /** Id da sessão já assumida, quando alguma foi. */
    val sessionId: String? = null,
    val reason: FailureReason? = null,
    /** Motivo da interrupção. `null` = nenhuma interrupção pendente. */
    val interruptReason: String? = null,
)
