package com.lorvinex.gestoraudio.core.playback

/**
 * Contrato de resultado da troca manual de faixa. Códigos estáveis —
 * a UI traduz só estes, nunca string livre de exceção. Zero Android/framework:
 * testável em puro Kotlin.
 */
enum class SkipResult(val userMessage: String?) {
    OK(null),
    BLOCKED_COMMERCIAL("Aguarde o fim do anúncio para trocar de música."),
    NOT_FOUND("Essa música não está mais na programação. A lista foi atualizada."),
    NOT_MUSIC("Só é possível escolher músicas. Os anúncios tocam na ordem da programação."),
    CLOSED("Fora do horário de funcionamento."),
    NO_PLAYLIST("Nenhuma playlist disponível para reprodução."),
    NO_ALTERNATIVE("Não há outra faixa disponível na programação."),
    UNAVAILABLE("Próxima faixa indisponível. Sincronizando…"),
    /**
     * BUSY and STALE carry no user message, just like OK.
     */
    BUSY(null),
    STALE(null),
    ERROR("Não foi possível trocar de música. Tente novamente.");

    /**
     * fromWire matches the exact, case-sensitive constant name. Null, unknown or renamed values
     * decode to ERROR.
     */
    companion object {
        /** Decodifica o extra do SessionResult; nunca lança. */
        fun fromWire(value: String?): SkipResult =
            values().firstOrNull { it.name == value } ?: ERROR
    }
}
