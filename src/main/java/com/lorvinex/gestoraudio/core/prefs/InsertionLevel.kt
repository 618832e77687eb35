package com.lorvinex.gestoraudio.core.prefs

/**
 * Frequência de uma inserção na programação. Os `key` são os valores
 * enviados na requisição.
 */
enum class InsertionLevel(val key: String, val label: String, val hint: String) {
    /**
     * Declaration order drives next(): LOW → NORMAL → HIGH → back to LOW.
     */
    LOW("low", "Baixa", "Toca com menos frequência"),
    NORMAL("normal", "Normal", "Frequência normal"),
    HIGH("high", "Alta", "Toca com mais frequência"),
    ;

    /** Próximo nível no ciclo. */
    fun next(): InsertionLevel = values()[(ordinal + 1) % values().size]

    companion object {
        /**
         * A null or unknown key gives null, not a default level.
         */
        fun from(key: String?): InsertionLevel? = values().firstOrNull { it.key == key }
    }
}
