package com.lorvinex.gestoraudio.core.notify

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Destino de navegação pendente (toque na notificação ou deep link), lido pela
 * UI.
 */
object PendingNavigation {
    /**
     * Only the latest target is kept, so a new offer replaces one not yet consumed. Offering an
     * equal value does not emit again.
     */
    private val _target = MutableStateFlow<NotifyOpens?>(null)
    val target: StateFlow<NotifyOpens?> = _target

    fun offer(opens: NotifyOpens) { _target.value = opens }

    /** Limpa o destino depois de navegar. */
    fun consume() { _target.value = null }

    /**
     * Traduz scheme/host/tela de um link no destino; tela desconhecida ou
     * ausente abre o início, e links de outro esquema/host dão null.
     */
    fun fromLink(scheme: String?, host: String?, screen: String?): NotifyOpens? {
        // Matching is exact and case-sensitive, and a null scheme or host gives null.
        if (scheme != "meuradiocomercial" || host != "abrir") return null
        return when (screen) {
            "pedidos" -> NotifyOpens.TRACKING
            "programacao" -> NotifyOpens.SCHEDULE
            "revisao" -> NotifyOpens.REVIEW
            else -> NotifyOpens.HOME
        }
    }
}
