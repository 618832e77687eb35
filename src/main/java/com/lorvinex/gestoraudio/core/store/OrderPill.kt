package com.lorvinex.gestoraudio.core.store

/**
 * O selo de status de um pedido, ja pronto pra tela: o texto e o tipo de destaque.
 */
data class OrderPill(
    val label: String,
    val kind: OrderPillKind,
)
