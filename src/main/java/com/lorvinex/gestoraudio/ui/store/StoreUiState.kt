package com.lorvinex.gestoraudio.ui.store

import com.lorvinex.gestoraudio.core.store.StoreLogic
import com.lorvinex.gestoraudio.data.models.network.StoreCategoryDto
import com.lorvinex.gestoraudio.data.models.network.StoreProductDto
import com.lorvinex.gestoraudio.data.models.network.StoreRequestDto
import com.lorvinex.gestoraudio.domain.repository.StoreCheckout

/**
 * Immutable screen state, so any change needs a new instance, usually via copy. The defaults form
 * the first frame: the catalog shows as loading but history does not, both quantities start at 1,
 * the order opens on FORM and the cart on SELECT, and no checkout is active. The cart keeps
 * product ids in a Set, so picking the same product twice leaves one entry.
 */
data class StoreUiState(
    val tab: StoreTab = StoreTab.RECOMMENDED,
    // Catálogo.
    val loading: Boolean = true,
    val products: List<StoreProductDto> = emptyList(),
    val categories: List<StoreCategoryDto> = emptyList(),
    val catalogError: String? = null,
    val actionError: String? = null,
    // Estado local do pedido em curso.
    val selected: StoreProductDto? = null,
    val step: StoreStep = StoreStep.FORM,
    // O produto selecionado corresponde a uma etapa do assistente de músicas?
    val wizard: Boolean = false,
    val quantity: Int = 1,
    val details: Map<String, String> = emptyMap(),
    val fieldErrors: Map<String, String> = emptyMap(),
    val priceNotice: String? = null,
    val message: String? = null,
    // Quantidade do pedido do player.
    val playerQty: Int = 1,
    // Categoria aberta no assistente de músicas.
    val category: StoreCategoryDto? = null,
    // Carrinho do assistente de músicas: ids dos produtos escolhidos.
    val cart: Set<Long> = emptySet(),
    val cartStep: CartStep = CartStep.SELECT,
    val cartDetails: Map<String, String> = emptyMap(),
    val cartErrors: Map<String, String> = emptyMap(),
    // Preview do preço do(s) pedido(s) que serão criados.
    val cartLines: List<StoreLogic.CartLine> = emptyList(),
    // Resultado do último envio bem-sucedido.
    val request: StoreRequestDto? = null,
    val resultDuplicate: Boolean = false,
    val resultNotice: String? = null,
    // Estado do checkout.
    val checkoutFor: String? = null,
    val checkoutLoading: Boolean = false,
    val checkout: StoreCheckout? = null,
    val paid: Boolean = false,
    // O pagamento confirmado era o do PLAYER?
    val checkoutPaidIsPlayer: Boolean = false,
    // A espera automática por confirmação está activa.
    val watching: Boolean = false,
    // É preciso uma conta para pagar.
    val accountRequired: Boolean = false,
    // Histórico de pedidos.
    val historyLoading: Boolean = false,
    val history: List<StoreRequestDto> = emptyList(),
    val historyError: String? = null,
)
