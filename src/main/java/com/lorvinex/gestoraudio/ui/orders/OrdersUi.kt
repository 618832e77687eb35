/*
 * Immutable order-history state; dismissing holds the id of the order being removed, or null when
 * no removal runs.
 */
package com.lorvinex.gestoraudio.ui.orders

import com.lorvinex.gestoraudio.data.models.network.StoreRequestDto

data class OrdersUi(
    val loading: Boolean = true,
    val orders: List<StoreRequestDto> = emptyList(),
    val error: String? = null,
    val dismissing: String? = null,
    /** Aviso transitório da exclusão do histórico. */
    val notice: String? = null
)
