package com.lorvinex.gestoraudio.ui.account

import com.lorvinex.gestoraudio.data.models.network.AccountExpiryDto
import com.lorvinex.gestoraudio.data.models.network.AccountPlayerDto

/**
 * Lógica de apresentação pura (sem Android) para a tela „Meus players“.
 */
object MyPlayersLogic {

    /** Ingredientes visuais do selo de status. */
    enum class Kind { OK, NEUTRAL, WARN, ERROR }
    data class Status(val text: String, val kind: Kind)

    /** Selo de status na ordem de precedência. */
    fun status(p: AccountPlayerDto): Status = when {
        /**
         * toActivate wins over every other flag.
         */
        p.toActivate -> Status("Aguardando ativação", Kind.NEUTRAL)
        /**
         * Frozen counts only when activated; a frozen, non-activated player falls through to
         * Desativado.
         */
        p.frozen && p.activated -> Status("Congelado", Kind.ERROR)
        p.activated -> Status("Ativo", Kind.OK)
        else -> Status("Desativado", Kind.WARN)
    }

    /** Data ISO `YYYY-MM-DD` → `DD/MM/AAAA` para a exibição; outros formatos inalterados. */
    fun brDate(iso: String): String {
        // Trimmed input must match exactly; the groups come out as day/month/year. A time suffix
        // or other format returns the untrimmed input.
        val m = Regex("""^(\d{4})-(\d{2})-(\d{2})$""").find(iso.trim()) ?: return iso
        return "${m.groupValues[3]}/${m.groupValues[2]}/${m.groupValues[1]}"
    }

    /** Linha de vencimento do card, já composta com o rótulo e a data em BR. */
    fun expiryLine(p: AccountPlayerDto): String {
        val e = p.expires
        // Scope "none" or a blank date gives the fixed text even when a label is present.
        return if (e == null || e.scope == "none" || e.date.isBlank()) "Sem data de vencimento"
        else "${e.label} · ${brDate(e.date)}"
    }

    /** Linha de origem/regra, do detalhamento de `expires.scope`. */
    fun expiryOrigin(p: AccountPlayerDto): String = when (p.expires?.scope) {
        "player" -> "Vencimento deste player (30 dias após o pagamento)"
        "client" -> if (p.storeName.isNotBlank()) "Vencimento do plano da loja ${p.storeName}"
        else "Vencimento do plano da loja"
        "trial" -> "Fim do período de teste deste player"
        else -> ""
    }

    /** Cor da linha de vencimento por `expires.state`. */
    fun expiryKind(p: AccountPlayerDto): Kind = when (p.expires?.state) {
        "overdue" -> Kind.ERROR
        "soon", "today" -> Kind.WARN
        else -> Kind.NEUTRAL
    }

    /** Índice do card principal: casa por `playerCode`; senão o primeiro ativo; senão o 1.º ativável. */
    fun mainIndex(players: List<AccountPlayerDto>, devicePlayerCode: String?): Int {
        // Trimmed and case-insensitive; a null, blank or unmatched code falls through.
        val code = devicePlayerCode?.trim().orEmpty()
        if (code.isNotEmpty()) {
            val hit = players.indexOfFirst { it.playerCode.equals(code, ignoreCase = true) }
            if (hit >= 0) return hit
        }
        // Frozen players are skipped as the active choice.
        val active = players.indexOfFirst { it.activated && !it.frozen }
        if (active >= 0) return active
        // Returns -1 for an empty list or when every player awaits activation.
        return players.indexOfFirst { !it.toActivate }
    }

    /** Sem `playerCode` o card não entra (nenhum player a abrir). */
    fun canEnter(p: AccountPlayerDto): Boolean = !p.playerCode.isNullOrBlank()
}
