package com.lorvinex.gestoraudio.core.support

import java.util.UUID

object SupportForm {

    /** Limites de apresentação. */
    const val MIN_MESSAGE = 10
    const val MAX_MESSAGE = 2_000
    const val MAX_CONTACT = 120

    /** Motivos. `wire` é o valor enviado ao servidor; `label` é o exibido. */
    enum class Kind(val wire: String, val label: String) {
        PROBLEM("problem", "Problema"),
        QUESTION("question", "Dúvida"),
        OTHER("other", "Outro"),
    }

    /** Gera a identidade da solicitação. */
    fun newRequestId(): String = UUID.randomUUID().toString()

    /** Mensagem do campo, ou null se válida (10..2000 caracteres após trim). */
    fun messageError(text: String): String? {
        // Length counts after trim, so surrounding spaces don't help reach the minimum: "   hi
        // there   " counts 8.
        val n = text.trim().length
        return when {
            n < MIN_MESSAGE -> "Descreva com pelo menos $MIN_MESSAGE caracteres."
            n > MAX_MESSAGE -> "A mensagem pode ter no máximo $MAX_MESSAGE caracteres."
            else -> null
        }
    }

    /**
     * Identificação técnica do aparelho, uma linha curta. Evita repetir o fabricante quando o
     * modelo já o contém (ex.: "samsung Samsung Galaxy S10" -> "Samsung Galaxy S10").
     */
    fun deviceInfo(manufacturer: String, model: String, androidRelease: String): String {
        // Only a case-insensitive prefix counts; a manufacturer appearing later in the model is
        // still prepended.
        val name = if (model.startsWith(manufacturer, ignoreCase = true)) model else "$manufacturer $model"
        // The 160 cap applies to the whole line and can cut off the Android version.
        return "${name.trim()} · Android $androidRelease".take(160)
    }
}
