package com.lorvinex.gestoraudio.core.security

import java.util.Locale

/**
 * Regra de identidade do player: compara o uuid já gravado com o que está
 * sendo gravado, ignorando espaços nas pontas e maiúsculas/minúsculas.
 */
object PlayerIdentityPolicy {

    /**
     * @param bound    uuid atual já gravado (null/vazio se não há)
     * @param incoming uuid novo que está sendo gravado
     */
    fun compare(bound: String?, incoming: String?): IdentityChange {
        val inc = incoming?.trim()?.lowercase().orEmpty()
        val cur = bound?.trim()?.lowercase().orEmpty()
        return when {
            // This check comes first, so compare(null, " ") gives CHANGED, not FIRST. compare(" AB
            // ", "ab") gives SAME.
            inc.isEmpty() -> IdentityChange.CHANGED // perdeu a identidade
            cur.isEmpty() -> IdentityChange.FIRST   // 1ª vez
            cur == inc    -> IdentityChange.SAME    // mesmo player, só formatação
            else          -> IdentityChange.CHANGED // troca de player
        }
    }
}
