package com.lorvinex.gestoraudio.core.store

import java.util.Locale

/**
 * A parte pura da tela "Meus Pedidos".
 *
 * Tudo aqui e uma funcao em cima de dados simples, sem nenhuma referencia a Compose, e a tela so
 * desenha o resultado.
 */
object OrdersLogic {

    /**
     * Traduz o estado de pagamento no selo que o usuario ve.
     *
     * statusLabel e o rotulo montado pelo servidor. So e usado como plano B, quando o estado de
     * pagamento nao e um dos conhecidos; vazio vira "REGISTRADO".
     */
    fun pill(paymentState: String, statusLabel: String): OrderPill = when (paymentState) {
        "paid" -> OrderPill("PAGO", OrderPillKind.PAID)
        "pending" -> OrderPill("AGUARDANDO PAGAMENTO", OrderPillKind.WAITING)
        "processing" -> OrderPill("PROCESSANDO", OrderPillKind.WAITING)
        "cancelled" -> OrderPill("CANCELADO", OrderPillKind.ALERT)
        "failed" -> OrderPill("NÃO CONCLUÍDO", OrderPillKind.ALERT)
        "refunded", "partially_refunded" -> OrderPill("ESTORNADO", OrderPillKind.ALERT)
        "not_required" -> OrderPill("SEM COBRANÇA", OrderPillKind.NEUTRAL)
        else -> OrderPill(statusLabel.trim().uppercase(Locale.ROOT).ifEmpty { "REGISTRADO" }, OrderPillKind.NEUTRAL)
    }

    /**
     * Se o pedido ainda pode ser pago: tem valor, o pagamento nao comecou ou esta pendente, e o
     * pedido ainda esta recebido ou em revisao.
     */
    fun payable(totalCents: Long, paymentState: String, status: String): Boolean =
        totalCents > 0L &&
            paymentState in setOf("none", "pending") &&
            status in setOf("received", "in_review")

    /**
     * Se o pedido pode sair da lista: nunca quando ja foi concluido, e nunca se tem dinheiro
     * movimentado.
     */
    fun dismissible(paymentState: String, status: String): Boolean =
        status != "completed" && paymentState !in setOf("paid", "refunded", "partially_refunded")

    /**
     * Os mais novos primeiro, pela data de criacao.
     *
     * createdAt e comparado como texto, entao um timestamp ISO-8601 ja sai em ordem cronologica.
     * Empate mantem a ordem original da lista.
     */
    fun <T> newestFirst(items: List<T>, createdAt: (T) -> String): List<T> =
        items.withIndex()
            .sortedWith(compareByDescending<IndexedValue<T>> { createdAt(it.value) }.thenBy { it.index })
            .map { it.value }
}
