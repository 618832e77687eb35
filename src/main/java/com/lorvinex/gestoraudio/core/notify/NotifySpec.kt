package com.lorvinex.gestoraudio.core.notify

/**
 * Aviso pronto para exibir: tipo, textos, rótulo da ação, destino do toque e
 * prioridade.
 */
data class NotifySpec(
    val kind: NotifyKind,
    val title: String,
    val text: String,
    val actionLabel: String,
    val opens: NotifyOpens,
    val priority: NotifyPriority,
)
