package com.lorvinex.gestoraudio.core.store

import com.lorvinex.gestoraudio.data.models.network.StoreRequestDto

/**
 * Os pedidos em producao e o prazo de 24h que a tela de Pedidos mostra.
 */
object ProductionLogic {

    /** Status em que o pedido ainda esta aberto. */
    private val OPEN_STATUSES = setOf("received", "in_review")

    /** Pedido de Player: o nome do produto comeca com "Player". */
    fun isPlayerOrder(r: StoreRequestDto): Boolean =
        r.productName.trim().startsWith("Player", ignoreCase = true)

    /**
     * Os pedidos pagos, com status aberto, que nao sao de Player.
     */
    fun inProduction(requests: List<StoreRequestDto>): List<StoreRequestDto> =
        requests.filter {
            // paymentState and status are compared exactly and case-sensitively, unlike outcome in
            // PaymentWatch, which lowercases first. Player orders stay out even when paid and
            // open.
            it.paymentState == "paid" && it.status in OPEN_STATUSES && !isPlayerOrder(it)
        }

    /** O texto do prazo de producao. */
    fun deadlineText(): String = "Pronto em até 24 horas"
}
