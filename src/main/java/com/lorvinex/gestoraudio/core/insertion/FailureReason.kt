/*
 * Lists the ways an insertion run can fail. Each entry pairs a short lowercase code with a
 * Portuguese message meant for the user and a flag that sorts it as a warning or an error.
 * ExecutionStateMachine.fail copies the chosen entry into the state's reason.
 * InsertionEvent.status() turns a FAILED event into "warning" or "error" from a matching boolean.
 */
package com.lorvinex.gestoraudio.core.insertion

/** Motivo de falha com código e mensagem pt-BR para o usuário. */
enum class FailureReason(
    val code: String,
    val userMessage: String,
    /** true = aviso; false = erro. */
    val isWarning: Boolean,
) {
    /**
     * Each code is the entry name in lowercase, with its underscores kept. The first six entries,
     * from BUSY through OFFLINE_NO_FILE, are all warnings.
     */
    BUSY(
        "busy",
        "Já existe uma inserção em andamento.",
        isWarning = true,
    ),
    NOT_AUTHENTICATED(
        "not_authenticated",
        "Este player não está ativado.",
        isWarning = true,
    ),
    OUTSIDE_HOURS(
        "outside_hours",
        "Fora do horário de funcionamento: a inserção não pode tocar agora.",
        isWarning = true,
    ),
    NOT_AVAILABLE(
        "not_available",
        "Esta inserção não está mais disponível para este cliente.",
        isWarning = true,
    ),
    TOO_MANY_REQUESTS(
        "too_many_requests",
        "Muitas tentativas seguidas. Aguarde um instante e tente de novo.",
        isWarning = true,
    ),
    OFFLINE_NO_FILE(
        "offline_no_file",
        "Sem conexão e este áudio ainda não está salvo neste aparelho.",
        isWarning = true,
    ),
    FILE_UNAVAILABLE(
        "file_unavailable",
        "O arquivo desta inserção não está disponível no servidor.",
        isWarning = false,
    ),
    FILE_INVALID(
        "file_invalid",
        "O arquivo está corrompido e não será reproduzido.",
        isWarning = false,
    ),
    DOWNLOAD_FAILED(
        "download_failed",
        "Não foi possível baixar o áudio. Tente de novo.",
        isWarning = false,
    ),
    INSUFFICIENT_STORAGE(
        "insufficient_storage",
        "Sem espaço no aparelho para baixar o áudio.",
        isWarning = false,
    ),
    /**
     * From FILE_UNAVAILABLE to the end, AUDIO_BUSY is the only warning, and its message asks the
     * user to retry shortly.
     */
    AUDIO_BUSY(
        "audio_busy",
        "O áudio está em uma transição ou inserção programada. Tente de novo em instantes.",
        isWarning = true,
    ),
    ENGINE_UNAVAILABLE(
        "engine_unavailable",
        "O player de áudio não está pronto. Tente de novo em instantes.",
        isWarning = false,
    ),
    START_TIMEOUT(
        "start_timeout",
        "O áudio não iniciou a tempo.",
        isWarning = false,
    ),
    PLAYBACK_ERROR(
        "playback_error",
        "Erro ao reproduzir a inserção.",
        isWarning = false,
    ),
    /**
     * An error, not a warning, with a generic message for the user.
     */
    UNKNOWN(
        "unknown",
        "Falha inesperada ao executar a inserção.",
        isWarning = false,
    ),
}
