package com.lorvinex.gestoraudio.core.insertion

/**
 * Evento local curto de execução de inserção; o nome é sanitizado e
 * truncado em [message].
 */
data class InsertionEvent(
    val phase: InsertionPhaseEvent,
    val sessionId: String,
    val mediaId: Long,
    val name: String,
    val reason: String? = null,
    val durationMs: Long? = null,
    val local: Boolean? = null,
    val offline: Boolean? = null,
    val source: String = "campaign",
    /** Em FAILED: true → aviso; senão → erro. */
    val warning: Boolean = false,
) {
    /** Nível do evento: info, warning ou error. */
    fun status(): String = when (phase) {
        // Only FAILED consults warning; INTERRUPTED is always "warning" whatever the flag says.
        InsertionPhaseEvent.FAILED -> if (warning) "warning" else "error"
        InsertionPhaseEvent.INTERRUPTED -> "warning"
        else -> "info"
    }

    /** Mensagem curta: rótulo da fase + nome sem quebras de linha, até 80 caracteres. */
    fun message(): String {
        val label = when (phase) {
            InsertionPhaseEvent.REQUESTED -> "Inserção solicitada"
            InsertionPhaseEvent.STARTED -> "Inserção iniciada"
            InsertionPhaseEvent.COMPLETED -> "Inserção concluída"
            InsertionPhaseEvent.INTERRUPTED -> "Inserção interrompida"
            InsertionPhaseEvent.FAILED -> "Inserção falhou"
        }
        // CR and LF become spaces, then the name is trimmed and cut, e.g. a 100-character name
        // keeps its first 80.
        val safeName = name.replace('\n', ' ').replace('\r', ' ').trim().take(80)
        // A blank name yields only the phase label, with no trailing colon.
        return if (safeName.isEmpty()) label else "$label: $safeName"
    }
}
