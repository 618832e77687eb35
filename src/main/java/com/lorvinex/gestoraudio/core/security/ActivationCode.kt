package com.lorvinex.gestoraudio.core.security

// Normalização/extração de códigos da caixa: variações de entrada (traços, espaços,
// minúsculas) caem no mesmo formato canónico.
object ActivationCode {

    enum class Kind { PLAYER_CODE, TEMP_CODE, CLIENT_CODE, INVALID }

    fun normalize(input: String): String =
        input.filter { it.isLetterOrDigit() }.uppercase()

    fun kind(input: String): Kind {
        val n = normalize(input)
        return when {
            n.length == 6 && n.all { it in '0'..'9' } -> Kind.TEMP_CODE
            // The 8 characters after GA must come from ALPHABET, which has no I, O, 0 or 1.
            n.length == 10 && n.startsWith("GA") && n.drop(2).all { it in ALPHABET } -> Kind.PLAYER_CODE
            // Any other 8 letters or digits count as a client code, with no alphabet check.
            n.length == 8 -> Kind.CLIENT_CODE
            else -> Kind.INVALID
        }
    }

    // Extrai um código de um texto maior.
    // Procura sempre a forma mais longa primeiro (GA…) antes que um pedaço falso.
    fun extract(text: String?): String? {
        if (text.isNullOrBlank()) return null
        val t = text.uppercase()
        // 1) o texto já é o código inteiro (ou só tem traços)
        t.trim().let { whole -> if (whole.length <= 14 && kind(whole) != Kind.INVALID) return whole }
        // 2) GA + 8: com ou sem traço interno
        Regex("GA-?[A-Z0-9]{4}-?[A-Z0-9]{4}").find(t)?.value?.let {
            // The regex accepts I, O, 0 and 1, so kind() rechecks the alphabet.
            if (kind(it) == Kind.PLAYER_CODE) return it
        }
        // 3) código de 8 formatado com traço: AB7K-9XQ2
        Regex("(?<![A-Z0-9])[A-Z0-9]{4}-[A-Z0-9]{4}(?![A-Z0-9])").find(t)?.value?.let { return it }
        // 4) 6 dígitos soltos
        Regex("(?<![0-9])[0-9]{6}(?![0-9])").find(t)?.value?.let { return it }
        return null
    }

    private const val ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
}
