/*
 * Keeps the order-history screen state in one StateFlow and changes it only by copying OrdersUi
 * inside update. load runs once at construction: it sets loading, asks repo.history() and fills
 * orders or error from the outcome. dismiss asks repo.dismiss for one id, removes that order
 * locally on success and otherwise reports through notice, reloading when the server refuses. Both
 * run in viewModelScope, so unfinished work stops when the ViewModel is cleared.
 */
package com.lorvinex.gestoraudio.ui.orders

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorvinex.gestoraudio.core.store.OrdersLogic
import com.lorvinex.gestoraudio.domain.repository.StoreDismiss
import com.lorvinex.gestoraudio.domain.repository.StoreQuery
import com.lorvinex.gestoraudio.domain.repository.StoreRepository
import java.util.concurrent.CancellationException
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Meus pedidos: histórico ordenado do mais novo pro mais antigo,
 * com tratamento de erro e exclusão de pedidos.
 */
@HiltViewModel
class OrdersViewModel @Inject constructor(
    private val repo: StoreRepository
) : ViewModel() {

    private val _ui = MutableStateFlow(OrdersUi())
    val ui: StateFlow<OrdersUi> = _ui.asStateFlow()

    init {
        load()
    }

    fun load() {
        // Clears any old error before fetching, while notice and dismissing keep their values.
        _ui.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            try {
                when (val outcome = repo.history()) {
                    is StoreQuery.Ok ->
                        _ui.update {
                            // Copies the current state, so a notice and a removal in flight stay.
                            it.copy(
                                loading = false,
                                orders = OrdersLogic.newestFirst(outcome.value) { o -> o.createdAt }
                            )
                        }
                    // Offline and Failed leave orders untouched, so a failed refetch shows the
                    // error over the previously loaded list.
                    StoreQuery.Offline ->
                        _ui.update {
                            it.copy(
                                loading = false,
                                error = "Sem conexão com a internet. Não foi possível consultar seus pedidos. A rádio continua tocando."
                            )
                        }
                    is StoreQuery.Failed ->
                        _ui.update { it.copy(loading = false, error = outcome.message) }
                }
            } catch (e: Throwable) {
                // Any other exception becomes a generic error message instead of escaping the
                // coroutine.
                _ui.update {
                    it.copy(
                        loading = false,
                        error = "Não foi possível carregar seus pedidos agora. Tente de novo."
                    )
                }
            }
        }
    }

    /**
     * Only notice is reset; error, dismissing and the list stay as they are.
     */
    fun clearNotice() = _ui.update { it.copy(notice = null) }

    fun dismiss(id: String) {
        // Only one removal runs at a time: a call made while dismissing is set returns with no
        // effect, even for a different id.
        if (_ui.value.dismissing != null) return
        // The id is marked before launching, so the guard already holds for calls that arrive
        // before the coroutine starts; the previous notice is dropped.
        _ui.update { it.copy(dismissing = id, notice = null) }
        viewModelScope.launch {
            try {
                when (val r = repo.dismiss(id)) {
                    // Removed locally without a refetch: orders [a, b, c] with id b become [a, c].
                    StoreDismiss.Done -> _ui.update {
                        it.copy(
                            dismissing = null,
                            orders = it.orders.filterNot { o -> o.id == id }
                        )
                    }
                    is StoreDismiss.Refused -> {
                        // Recusado pelo servidor: avisa e recarrega o histórico.
                        _ui.update { it.copy(dismissing = null, notice = r.message) }
                        // load keeps the notice just set, because it only resets loading and
                        // error.
                        load()
                    }
                    StoreDismiss.Offline -> _ui.update {
                        it.copy(
                            dismissing = null,
                            notice = "Sem conexão com a internet. O pedido não foi excluído."
                        )
                    }
                    is StoreDismiss.Failed ->
                        _ui.update { it.copy(dismissing = null, notice = r.message) }
                }
            } catch (e: CancellationException) {
                // O cancelamento segue para a corrotina.
                throw e
            } catch (e: Throwable) {
                _ui.update {
                    it.copy(
                        dismissing = null,
                        notice = "Não foi possível excluir agora. Tente novamente."
                    )
                }
            }
        }
    }
}
