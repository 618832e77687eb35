/*
 * Drives the store screen as one StoreUiState held in a MutableStateFlow, which every public
 * action rewrites with copy, while calls to StoreRepository run in viewModelScope coroutines. Two
 * request flows share that state: a single-product form that moves FORM → CONFIRM → SENDING →
 * RESULT, and a category cart that sends each chosen service one after another with quantity 1.
 * Before submitting, both flows save a StoreDraft keyed by product id so that a repeated
 * confirmation can reuse the same idempotency key, and both clear it only on a settled outcome.
 * Once a request exists, startCheckout fetches a Pix charge and watchPayment polls the history
 * until the payment is paid, fails, runs out of attempts or the checkout changes. Synchronous
 * failures go through guard and coroutine failures through safeLaunch, and both end in fail, which
 * shows an on-screen message and moves any SENDING step back.
 */
package com.lorvinex.gestoraudio.ui.store

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorvinex.gestoraudio.core.monitoring.AppLogger
import com.lorvinex.gestoraudio.core.security.AuthManager
import com.lorvinex.gestoraudio.core.settings.SettingsStore
import com.lorvinex.gestoraudio.core.store.PaymentWatch
import com.lorvinex.gestoraudio.core.store.StoreDraft
import com.lorvinex.gestoraudio.core.store.StoreDraftStore
import com.lorvinex.gestoraudio.core.store.StoreLogic
import com.lorvinex.gestoraudio.data.models.network.StoreCategoryDto
import com.lorvinex.gestoraudio.data.models.network.StoreProductDto
import com.lorvinex.gestoraudio.domain.repository.StoreCheckout
import com.lorvinex.gestoraudio.domain.repository.StoreQuery
import com.lorvinex.gestoraudio.domain.repository.StoreRepository
import com.lorvinex.gestoraudio.domain.repository.StoreSubmit
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Hilt supplies the five constructor dependencies; repo and drafts are internal, like _ui and
 * fail, so code in the same module can reach them directly.
 */
@HiltViewModel
class StoreViewModel @Inject constructor(
    internal val repo: StoreRepository,
    internal val drafts: StoreDraftStore,
    private val settings: SettingsStore,
    private val auth: AuthManager,
    private val logger: AppLogger
) : ViewModel() {

    /**
     * The only source of screen state; each write goes through update as a whole-state copy, and
     * ui exposes the same flow read-only.
     */
    internal val _ui = MutableStateFlow(StoreUiState())
    val ui: StateFlow<StoreUiState> = _ui.asStateFlow()

    /**
     * Handle to the payment-polling coroutine; each path that starts a watch or leaves the
     * checkout cancels it first, so a new watch replaces the old one.
     */
    private var watchJob: Job? = null

    fun onEnter() {
        // Entering while a product is open changes nothing, so coming back to the screen does not
        // interrupt a form or a send in progress.
        if (_ui.value.selected != null) return
        // The tab is reset to RECOMMENDED only when no category page is open; an open category
        // keeps its tab and cart, and the catalog reloads in both cases.
        if (_ui.value.category == null) {
            _ui.update { it.copy(tab = StoreTab.RECOMMENDED, actionError = null) }
        }
        loadCatalog()
    }

    /** Nome do estabelecimento. */
    val establishment: String
        get() = settings.clientName

    /** Linha de identificação do Player; vazia sem código. */
    val deviceLine: String
        get() {
            // A null player code and a blank one both give an empty line; for code 42 the line
            // reads "Player · 42".
            val player = auth.getPlayerCode()?.takeIf { it.isNotBlank() }
            return if (player != null) "Player · $player" else ""
        }

    // ── catálogo ───────────────────────────────────────────────────────────────

    fun loadCatalog() {
        // loading is raised before the coroutine starts so the screen shows progress at once; each
        // branch below, and fail, lowers it again.
        _ui.update { it.copy(loading = true, catalogError = null) }
        safeLaunch("carregar o catálogo") {
            when (val r = repo.catalog()) {
                is StoreQuery.Ok -> _ui.update { s ->
                    // Itens que saíram do catálogo deixam o carrinho.
                    val products = r.value.products
                    val categories = r.value.categories
                    // The open category is replaced by the fresh object with the same slug, or
                    // closed (set to null) when that slug no longer exists in the new list.
                    val open = s.category?.let { c -> categories.firstOrNull { it.slug == c.slug } }
                    // Example: with cart {4, 9} and a new catalog that lacks id 9, the cart
                    // becomes {4}.
                    s.copy(
                        loading = false,
                        products = products,
                        categories = categories,
                        category = open,
                        cart = s.cart.filter { id -> products.any { it.id == id } }.toSet()
                    )
                }
                // Offline keeps the previously loaded products and categories; only the error text
                // changes.
                StoreQuery.Offline -> _ui.update {
                    it.copy(loading = false, catalogError = "Sem conexão com a internet. Para ver preços e solicitar produtos, conecte o aparelho. A rádio continua tocando normalmente.")
                }
                is StoreQuery.Failed -> _ui.update { it.copy(loading = false, catalogError = r.message) }
            }
        }
    }

    /**
     * Mirrors loadCatalog with its own loading and error fields, so the catalog and the history
     * can both be pending at the same time.
     */
    fun loadHistory() {
        _ui.update { it.copy(historyLoading = true, historyError = null) }
        safeLaunch("carregar os pedidos") {
            when (val r = repo.history()) {
                is StoreQuery.Ok -> _ui.update { it.copy(historyLoading = false, history = r.value) }
                StoreQuery.Offline -> _ui.update {
                    it.copy(historyLoading = false, historyError = "Sem conexão com a internet. Não foi possível consultar suas solicitações.")
                }
                is StoreQuery.Failed -> _ui.update { it.copy(historyLoading = false, historyError = r.message) }
            }
        }
    }

    /**
     * Choosing HISTORY fetches again each time, even when it is already the current tab.
     */
    fun selectTab(tab: StoreTab) = guard("trocar de aba") {
        _ui.update { it.copy(tab = tab) }
        if (tab == StoreTab.HISTORY) loadHistory()
    }

    // ── formulário ─────────────────────────────────────────────────────────────

    fun openProduct(
        product: StoreProductDto,
        wizard: Boolean = product.category == "narration"
    ) = guard("abrir o produto") {
        // wizard defaults to true only for products whose category is "narration". A saved draft
        // restores quantity and details; without one the quantity starts at the bottom of
        // quantityRange. A draft quantity is clamped again, so with range 1..10 a saved 15 opens
        // as 10.
        val draft = drafts.get(product.id)
        val range = StoreLogic.quantityRange(product)
        // Each open also clears the previous result, price notice, message and field errors.
        _ui.update {
            it.copy(
                actionError = null,
                selected = product,
                step = StoreStep.FORM,
                wizard = wizard,
                quantity = (draft?.quantity ?: range.first).coerceIn(range.first, range.last),
                details = draft?.details ?: emptyMap(),
                fieldErrors = emptyMap(),
                priceNotice = null,
                message = null,
                request = null
            )
        }
    }

    /**
     * The draft stays in the store, so reopening the same product restores its quantity and
     * details.
     */
    fun closeProduct()  = guard("fechar o produto") {
        _ui.update {
            it.copy(
                selected = null,
                step = StoreStep.FORM,
                wizard = false,
                fieldErrors = emptyMap(),
                priceNotice = null,
                message = null
            )
        }
    }

    /**
     * Ends only the guided mode; the product stays open on its current step.
     */
    fun endWizard() = guard("terminar o assistente") {
        _ui.update { it.copy(wizard = false) }
    }

    // ── Player ─────────────────────────────────────────────────────────────────

    fun setPlayerQty(value: Int)  = guard("mudar a quantidade") {
        // Without a featured "player" product the call does nothing. The value is clamped to the
        // stepper bounds, so with bounds 1..5 a request for 8 stores 5.
        val playerProduct = StoreLogic.featured(_ui.value.products, "player")
            ?: return@guard
        _ui.update {
            it.copy(
                playerQty = value.coerceIn(
                    StoreLogic.stepperMin(playerProduct),
                    StoreLogic.stepperMax(playerProduct)
                )
            )
        }
    }

    /** "Comprar agora" da aba Player: abre o produto com a quantidade escolhida e
     *  segue direto para a revisão. */
    fun buyPlayer()  = guard("comprar o Player") {
        // Each call below runs its own guard, so a failure in one is reported and the next call
        // still runs.
        val player = StoreLogic.featured(_ui.value.products, "player") ?: return@guard
        val qty = _ui.value.playerQty
        // The order matters: setQuantity reads the selected product that openProduct has just set,
        // and review validates the quantity that setQuantity stored, after clamping it again to
        // quantityRange.
        openProduct(player, wizard = false)
        setQuantity(qty)
        review()
    }

    /** Abre o formulário de compra do Player com a quantidade escolhida, sem assistente. */
    fun buyPlayerForm()  = guard("abrir a compra do Player") {
        // Same as buyPlayer, but it stops on the form without validating.
        val player = StoreLogic.featured(_ui.value.products, "player") ?: return@guard
        val qty = _ui.value.playerQty
        openProduct(player, wizard = false)
        setQuantity(qty)
    }

    // ── catálogo: hierarquia categorias → serviços → formulário ────────────────
    //
    // A categoria abre a página com os serviços; o estabelecimento escolhe um ou
    // mais e segue ao formulário.

    fun openCategory(category: StoreCategoryDto)  = guard("abrir a categoria") {
        // Opening a category always starts an empty cart at SELECT, dropping the lines, details
        // and errors of any earlier category.
        _ui.update {
            it.copy(
                message = null,
                category = category, cart = emptySet(), cartStep = CartStep.SELECT,
                cartDetails = emptyMap(), cartErrors = emptyMap(), cartLines = emptyList()
            )
        }
    }

    /**
     * Clears the same cart fields as openCategory, so no cart outlives leaving the page.
     */
    fun closeCategory()  = guard("fechar a categoria") {
        _ui.update {
            it.copy(
                category = null, cart = emptySet(), cartStep = CartStep.SELECT,
                cartDetails = emptyMap(), cartErrors = emptyMap(), cartLines = emptyList()
            )
        }
    }

    fun toggleService(productId: Long)  = guard("escolher o serviço") {
        _ui.update {
            // Toggles membership: with cart {3}, id 3 gives {} and id 5 gives {3, 5}.
            val cart = if (productId in it.cart) it.cart - productId else it.cart + productId
            it.copy(cart = cart)
        }
    }

    /** Itens escolhidos, na ordem da categoria. */
    private fun chosen(s: StoreUiState): List<StoreProductDto> {
        // With no open category nothing is chosen. Otherwise the order comes from inCategory, and
        // cart ids outside the open category are ignored.
        val category = s.category?.slug ?: return emptyList()
        return StoreLogic.inCategory(s.products, category).filter { it.id in s.cart }
    }

    fun cartContinue()  = guard("continuar o pedido") {
        val s = _ui.value
        // Continuing with nothing chosen is silently ignored rather than shown as an error.
        if (chosen(s).isEmpty()) return@guard
        _ui.update { it.copy(message = null, cartStep = CartStep.FORM, cartErrors = emptyMap()) }
    }

    fun setCartDetail(key: String, value: String)  = guard("preencher o pedido") {
        // Editing a field clears only that field's error; the other errors stay visible until the
        // next review.
        _ui.update { it.copy(cartDetails = it.cartDetails + (key to value), cartErrors = it.cartErrors - key) }
    }

    /** Valida os formulários e segue para a prévia. */
    fun cartReview()  = guard("revisar o pedido") {
        val s = _ui.value
        // cartDetails is one map shared by all chosen items and is validated against all of them
        // together.
        val errors = StoreLogic.cartValidate(chosen(s), s.cartDetails)
        if (errors.isEmpty()) _ui.update { it.copy(message = null, cartStep = CartStep.CONFIRM, cartErrors = emptyMap()) }
        else _ui.update { it.copy(cartStep = CartStep.FORM, cartErrors = errors) }
    }

    fun cartBack()  = guard("voltar no pedido") {
        _ui.update {
            // SELECT, SENDING and RESULT are returned unchanged, so going back cannot interrupt a
            // send.
            when (it.cartStep) {
                CartStep.CONFIRM -> it.copy(message = null, cartStep = CartStep.FORM)
                CartStep.FORM -> it.copy(message = null, cartStep = CartStep.SELECT)
                else -> it
            }
        }
    }

    /**
     * Confirma e envia os itens escolhidos que ainda não têm solicitação.
     */
    fun cartConfirm()  = guard("confirmar o pedido") {
        val s = _ui.value
        // Further taps are ignored while a send is in progress.
        if (s.cartStep == CartStep.SENDING) return@guard
        // Itens já confirmados de um envio parcial NÃO são reenviados.
        val lines = s.cartLines.ifEmpty { chosen(s).map { StoreLogic.CartLine(it) } }
        // When every line already has a request, nothing is sent and the state stays as it is.
        if (lines.all { it.request != null }) return@guard
        val pending = lines.filter { it.request == null }.map { it.product }
        // Valida de novo só os itens pendentes.
        val errors = StoreLogic.cartValidate(pending, s.cartDetails)
        if (errors.isNotEmpty()) {
            _ui.update { it.copy(cartStep = CartStep.FORM, cartErrors = errors) }
            return@guard
        }
        _ui.update {
            // Errors from the previous attempt are cleared on every line before sending.
            it.copy(message = null, cartStep = CartStep.SENDING, cartLines = lines.map { l -> l.copy(error = null) })
        }
        safeLaunch("enviar o pedido") {
            // working starts as a copy without the old errors. Each outcome replaces its own index
            // and is published at once, so the screen shows progress item by item.
            var working = lines.map { StoreLogic.CartLine(it.product, it.request) }
            var gone = false
            for (index in working.indices) {
                val line = working[index]
                if (line.request != null) continue
                val product = line.product
                // Each item is signed and submitted with quantity 1 and the whole shared
                // cartDetails; cleanDetails is applied per product before the request.
                val signature = StoreLogic.signature(product, 1, s.cartDetails)
                // Drafts are keyed by product id and shared with the single-product form, so a
                // cart send for a product overwrites that product's form draft. Saving before
                // submit keeps the key if the process dies mid-request.
                val saved = drafts.get(product.id)
                val attempt = StoreLogic.attemptKey(saved?.attemptKey, saved?.attemptSignature, signature) {
                    ConfirmIdempotencyKey()
                }
                drafts.save(StoreDraft(product.id, 1, s.cartDetails, attempt, signature))
                val outcome = repo.submit(
                    idempotencyKey = attempt,
                    product = product,
                    quantity = 1,
                    details = StoreLogic.cleanDetails(product, s.cartDetails)
                )
                // gone is recomputed for each item. Because a Rejected outcome ends the loop, gone
                // is true afterwards only when the last processed item came back
                // PRODUCT_UNAVAILABLE.
                gone = outcome is StoreSubmit.Rejected && outcome.code == "PRODUCT_UNAVAILABLE"
                // Invalid, Offline, Uncertain, PriceChanged and any other rejection keep the draft
                // and its key for a later retry.
                if (outcome is StoreSubmit.Confirmed || gone) drafts.clear(product.id)
                // Invalid, Offline and Uncertain do not stop the loop, so the next pending item is
                // still sent.
                working = working.toMutableList().also { it[index] = StoreLogic.lineFrom(product, outcome) }
                _ui.update { it.copy(cartLines = working) }
                // Uma rejeição interrompe o envio dos demais itens.
                if (outcome is StoreSubmit.Rejected || outcome is StoreSubmit.PriceChanged) break
            }
            // RESULT is reached even when some lines failed; what each line shows comes from
            // lineFrom.
            _ui.update { it.copy(cartStep = CartStep.RESULT) }
            // Recarrega o catálogo se algum item saiu dele.
            if (gone) loadCatalog()
        }
    }

    /**
     * Leaves the category and empties the cart, then opens and reloads the history so the new
     * requests appear there.
     */
    fun finishCart()  = guard("concluir o pedido") {
        _ui.update {
            it.copy(
                tab = StoreTab.HISTORY, category = null, cart = emptySet(), cartStep = CartStep.SELECT,
                cartDetails = emptyMap(), cartErrors = emptyMap(), cartLines = emptyList()
            )
        }
        loadHistory()
    }

    fun setQuantity(value: Int)  = guard("mudar a quantidade") {
        // Acts only while a product is open. The value is clamped to quantityRange, so with range
        // 2..6 a value of 0 gives 2, and every change is written to the draft.
        val product = _ui.value.selected ?: return@guard
        val range = StoreLogic.quantityRange(product)
        val q = value.coerceIn(range.first, range.last)
        _ui.update { it.copy(quantity = q, fieldErrors = it.fieldErrors - "quantity") }
        persistDraft()
    }

    fun setDetail(key: String, value: String)  = guard("preencher o formulário") {
        // Each edit rewrites the draft, so typed details survive closing the product.
        _ui.update { it.copy(details = it.details + (key to value), fieldErrors = it.fieldErrors - key) }
        persistDraft()
    }

    /** Revisa a solicitação antes da confirmação. */
    fun review()  = guard("revisar a solicitação") {
        val s = _ui.value
        val product = s.selected ?: return@guard
        // The step moves to CONFIRM only when validate returns no errors; otherwise the form stays
        // open with the errors keyed by field.
        val errors = StoreLogic.validate(product, s.quantity, s.details)
        if (errors.isEmpty()) _ui.update { it.copy(step = StoreStep.CONFIRM, fieldErrors = emptyMap(), message = null) }
        else _ui.update { it.copy(step = StoreStep.FORM, fieldErrors = errors) }
    }

    fun backToForm()  = guard("voltar ao formulário") {
        // The price notice is dropped, but after a price change the updated product stays
        // selected.
        _ui.update { it.copy(step = StoreStep.FORM, priceNotice = null, message = null) }
    }

    // ── conta ──────────────────────────────────────────────────────────────────

    val accountLogged: StateFlow<Boolean>
        get() = auth.accountLogged

    /**
     * Dismissing the account prompt leaves the step at CONFIRM, so the user can confirm again by
     * hand.
     */
    fun cancelAccountRequired() {
        _ui.update { it.copy(accountRequired = false) }
    }

    /** Conta pronta: liga a conta e reenvia a solicitação que a exigia. */
    fun onAccountReady() {
        // Acts only while a submit is waiting on ACCOUNT_REQUIRED; a stray callback does nothing.
        if (!_ui.value.accountRequired) return
        safeLaunch("vincular a conta") {
            if (repo.claimAccount()) {
                _ui.update { it.copy(accountRequired = false) }
                // confirm runs again with the same product and details, so attemptKey can reuse
                // the saved key when the signature still matches.
                confirm()
            } else {
                _ui.update {
                    it.copy(
                        step = StoreStep.CONFIRM,
                        message = "Não foi possível ligar a sua conta agora. Toque em confirmar para tentar de novo.",
                        accountRequired = false
                    )
                }
            }
        }
    }

    fun confirm()  = guard("confirmar a solicitação") {
        val s = _ui.value
        val product = s.selected ?: return@guard
        // SENDING blocks double taps and RESULT blocks resending a registered request; the step is
        // switched to SENDING synchronously below, before the coroutine starts.
        if (s.step == StoreStep.SENDING || s.step == StoreStep.RESULT) return@guard
        // Re-valida antes de enviar.
        val errors = StoreLogic.validate(product, s.quantity, s.details)
        if (errors.isNotEmpty()) {
            _ui.update { it.copy(step = StoreStep.FORM, fieldErrors = errors) }
            return@guard
        }
        val signature = StoreLogic.signature(product, s.quantity, s.details)
        // Reutiliza a chave do rascunho quando a assinatura bate: repetir a
        // confirmação fica seguro.
        val saved = drafts.get(product.id)
        val attemptKey = StoreLogic.attemptKey(saved?.attemptKey, saved?.attemptSignature, signature) {
            ConfirmIdempotencyKey()
        }
        // Antes do envio: se o processo morrer AGORA, o rascunho carrega a chave.
        drafts.save(StoreDraft(product.id, s.quantity, s.details, attemptKey, signature))
        // Clearing priceNotice and message keeps text from the previous attempt off the screen
        // while sending.
        _ui.update { it.copy(step = StoreStep.SENDING, priceNotice = null, message = null) }
        safeLaunch("enviar a solicitação") {
            // s was read before launch, so the request carries the quantity and details captured
            // at the tap, not edits made during the send.
            val outcome = repo.submit(
                idempotencyKey = attemptKey,
                product = product,
                quantity = s.quantity,
                details = StoreLogic.cleanDetails(product, s.details)
            )
            // Só descarta o rascunho com desfecho definitivo; nos demais casos a chave
            // salva torna o reenvio seguro.
            val settled = when (outcome) {
                is StoreSubmit.Confirmed -> true
                is StoreSubmit.Rejected -> outcome.code == "PRODUCT_UNAVAILABLE"
                else -> false
            }
            if (settled) drafts.clear(product.id)
            // reduce runs inside update, so it builds on the latest state rather than on s;
            // product is the item as sent.
            _ui.update { state -> reduce(state, product, outcome) }
            // Produto indisponível: recarrega o catálogo para não oferecê-lo de novo.
            if (outcome is StoreSubmit.Rejected && outcome.code == "PRODUCT_UNAVAILABLE") {
                loadCatalog()
            }
        }
    }

    /**
     * Maps each submit outcome to the next screen state. Only Confirmed reaches RESULT; the other
     * outcomes land on CONFIRM or FORM with the inputs kept, except PRODUCT_UNAVAILABLE, which
     * closes the product.
     */
    private fun reduce(state: StoreUiState, sent: StoreProductDto, outcome: StoreSubmit): StoreUiState =
        when (outcome) {
            is StoreSubmit.Confirmed -> state.copy(
                // CONFIRMADO pelo servidor — única origem de "Solicitação registrada".
                step = StoreStep.RESULT,
                message = null,
                request = outcome.request,
                resultDuplicate = outcome.duplicate,
                resultNotice = outcome.notice
            )
            is StoreSubmit.PriceChanged -> {
                // O preço mostrado não é o atual: substitui o item pela versão devolvida
                // e volta à confirmação — nada é reenviado sozinho.
                val updated = outcome.product
                // Only the matching product in the list is replaced, and the notice compares
                // sent's old price with the returned one.
                state.copy(
                    products = state.products.map { if (it.id == updated.id) updated else it },
                    selected = updated,
                    step = StoreStep.CONFIRM,
                    priceNotice = "As condições mudaram: antes ${sent.priceFormatted}, agora " +
                        "${updated.priceFormatted} (${updated.billingLabel}). Confira e confirme " +
                        "novamente. Nada foi registrado ainda."
                )
            }
            is StoreSubmit.Invalid -> {
                // Os erros vêm como `details.campo`: remove o prefixo para casar com os
                // campos do formulário.
                val mapped = outcome.errors.mapKeys { it.key.removePrefix("details.") }
                // Example: an error keyed "details.company" marks the field "company"; keys
                // without the prefix stay as they are.
                state.copy(step = StoreStep.FORM, fieldErrors = mapped, message = outcome.message)
            }
            is StoreSubmit.Rejected -> when (outcome.code) {
                "ACCOUNT_REQUIRED" -> state.copy(
                    step = StoreStep.CONFIRM,
                    message = null,
                    accountRequired = true
                )
                "PRODUCT_UNAVAILABLE" -> state.copy(
                    actionError = outcome.message,
                    selected = null,
                    step = StoreStep.FORM,
                    wizard = false
                )
                // Demais rejeições: mensagem na confirmação.
                else -> state.copy(step = StoreStep.CONFIRM, message = outcome.message)
            }
            StoreSubmit.Offline ->
                // Nada foi enviado; os dados ficam para um novo envio.
                state.copy(
                    step = StoreStep.CONFIRM,
                    message = "Sem conexão com a internet. Sua solicitação NÃO foi enviada nem " +
                        "registrada. Seus dados foram mantidos: tente novamente quando a " +
                        "conexão voltar."
                )
            StoreSubmit.Uncertain ->
                // O servidor não respondeu: o resultado é desconhecido. A chave já salva
                // torna o reenvio seguro.
                state.copy(
                    step = StoreStep.CONFIRM,
                    message = "Não conseguimos confirmar se a solicitação foi registrada — o " +
                        "servidor não respondeu. Você pode tentar novamente com segurança: " +
                        "não será criada uma solicitação duplicada. Também pode conferir em " +
                        "\"Minhas solicitações\"."
                )
        }

    // ── checkout Pix ───────────────────────────────────────────────────────────

    fun startCheckout(requestId: String) {
        // A second call while a charge is still being generated is ignored.
        if (_ui.value.checkoutLoading) return
        // Any watch on an earlier charge stops before the state switches to the new request.
        watchJob?.cancel()
        guard("abrir o pagamento") {
            _ui.update {
                it.copy(
                    checkoutFor = requestId,
                    checkoutLoading = true,
                    checkout = null,
                    paid = false,
                    watching = false
                )
            }
        }
        safeLaunch("gerar o PIX") {
            val result = repo.checkout(requestId)
            // A checkout closed or replaced meanwhile keeps the screen's own; otherwise the result
            // is stored whatever its type, and only Ready starts polling.
            if (_ui.value.checkoutFor != requestId) return@safeLaunch
            _ui.update { it.copy(checkoutLoading = false, checkout = result) }
            // Cobrança pronta: acompanha o pagamento.
            if (result is StoreCheckout.Ready) watchPayment(requestId)
        }
    }

    /**
     * Acompanha o pagamento pelo histórico até quitar, falhar ou esgotar as tentativas.
     */
    private fun watchPayment(requestId: String) {
        // Only one watch runs: starting another cancels the previous job, whose loop would
        // otherwise keep writing watching and history.
        watchJob?.cancel()
        watchJob = safeLaunch("acompanhar o pagamento") {
            _ui.update { it.copy(watching = true) }
            var attempt = 0
            // The loop also ends once checkoutFor no longer names this request, as after
            // closeCheckout or a new startCheckout; PaymentWatch sets the attempt limit and the
            // wait before each query.
            while (!PaymentWatch.shouldStop(attempt) && _ui.value.checkoutFor == requestId) {
                delay(PaymentWatch.delayMs(attempt))
                attempt++
                // Uma consulta que falha não encerra o acompanhamento.
                val q = try {
                    repo.history()
                } catch (error: CancellationException) {
                    // Cancellation is rethrown so that cancel() really stops the loop instead of
                    // being counted as a failed query.
                    throw error
                } catch (error: Throwable) {
                    null
                }
                if (q !is StoreQuery.Ok) continue
                // A non-Ok answer or a missing request just waits for the next attempt.
                val req = q.value.firstOrNull { it.id == requestId } ?: continue
                // Any outcome other than PAID or FAILED keeps polling.
                when (PaymentWatch.outcome(req.paymentState)) {
                    PaymentWatch.Outcome.PAID -> {
                        // checkoutPaidIsPlayer comes from the product name starting with "Player", ignoring
                        // case.
                        _ui.update {
                            it.copy(
                                paid = true,
                                checkoutPaidIsPlayer = req.productName.startsWith("Player", ignoreCase = true),
                                watching = false,
                                history = q.value
                            )
                        }
                        return@safeLaunch
                    }
                    PaymentWatch.Outcome.FAILED -> {
                        // A failed payment only stops the watch; paid stays false and the charge
                        // stays on screen.
                        _ui.update { it.copy(watching = false, history = q.value) }
                        return@safeLaunch
                    }
                    else -> Unit
                }
            }
            // Reached when the attempts run out or the checkout changed; watching goes false but
            // the charge is left in place.
            _ui.update { it.copy(watching = false) }
        }
    }

    /**
     * Fecha o pagamento e leva ao histórico.
     */
    fun trackAfterPayment() = guard("acompanhar o pedido") {
        // Clears the product form and the checkout together but keeps any category cart.
        watchJob?.cancel()
        _ui.update {
            it.copy(
                tab = StoreTab.HISTORY,
                selected = null,
                step = StoreStep.FORM,
                wizard = false,
                details = emptyMap(),
                request = null,
                checkoutFor = null,
                checkoutLoading = false,
                checkout = null,
                paid = false,
                watching = false
            )
        }
        loadHistory()
    }

    /**
     * Encerra só o acompanhamento, não o PIX.
     */
    fun pausePaymentWatch() = guard("encerrar o prazo do PIX") {
        // checkoutFor and checkout stay set; since watchPayment is private, only a new
        // startCheckout starts polling again.
        watchJob?.cancel()
        _ui.update { it.copy(watching = false) }
    }

    fun closeCheckout() = guard("fechar o pagamento") {
        // Sair da tela não cancela o pedido.
        watchJob?.cancel()
        _ui.update {
            it.copy(
                checkoutFor = null,
                checkoutLoading = false,
                checkout = null,
                paid = false,
                watching = false
            )
        }
        // The history reloads only when it is the visible tab, so a payment made meanwhile shows
        // up there.
        if (_ui.value.tab == StoreTab.HISTORY) loadHistory()
    }

    // ── encerramento ───────────────────────────────────────────────────────────

    fun finishToHome() = guard("voltar ao início") {
        // Recomeço explícito: limpa formulário, carrinho e pagamento.
        _ui.update {
            // Resets every form, cart and checkout field at once and stays on the recommended tab
            // without loading anything.
            it.copy(
                tab = StoreTab.RECOMMENDED,
                selected = null,
                step = StoreStep.FORM,
                wizard = false,
                details = emptyMap(),
                category = null,
                cart = emptySet(),
                cartStep = CartStep.SELECT,
                cartDetails = emptyMap(),
                cartErrors = emptyMap(),
                cartLines = emptyList(),
                request = null,
                checkoutFor = null,
                checkoutLoading = false,
                checkout = null,
                paid = false,
                watching = false
            )
        }
    }

    /**
     * Unlike finishToHome, this leaves the category cart and the checkout fields untouched.
     */
    fun finish() = guard("concluir a solicitação") {
        // Recomeço explícito: limpa o formulário.
        _ui.update {
            it.copy(
                tab = StoreTab.HISTORY,
                selected = null,
                step = StoreStep.FORM,
                wizard = false,
                details = emptyMap(),
                request = null
            )
        }
        loadHistory()
    }

    private fun persistDraft() {
        val s = _ui.value
        val product = s.selected ?: return
        // Preserva o vínculo da tentativa: digitar não pode abandonar a chave que
        // protege uma eventual repetição de confirmação.
        val prior = drafts.get(product.id)
        // attemptKey and attemptSignature are copied unchanged from the prior draft, so a later
        // confirm compares its new signature with the one saved at the last send.
        drafts.save(
            StoreDraft(
                productId = product.id,
                quantity = s.quantity,
                details = s.details,
                attemptKey = prior?.attemptKey,
                attemptSignature = prior?.attemptSignature
            )
        )
    }

    /**
     * Uma falha numa ação vira erro na tela em vez de derrubar o app.
     */
    private inline fun guard(operation: String, block: () -> Unit) {
        // guard is inline, so callers' return@guard leaves only the block; nested guards, as in
        // buyPlayer, each catch their own failure.
        try {
            block()
        } catch (error: CancellationException) {
            // Cancellation passes through so that it is never reported as a failure.
            throw error
        } catch (error: Throwable) {
            fail(operation, error)
        }
    }

    /**
     * The logged text is cut to 300 characters, and a null error message logs as empty.
     */
    internal fun fail(operation: String, error: Throwable) {
        logger.log(
            "error",
            "Loja: falha em $operation: ${error.javaClass.simpleName}: ${(error.message ?: "").take(300)}",
            "error"
        )
        // Any SENDING step falls back to CONFIRM so the user is not left on a spinner, and every
        // loading flag is cleared; watching is not changed here.
        _ui.update { state ->
            state.copy(
                loading = false,
                actionError = "Algo não saiu como esperado. Nada foi cobrado nem enviado por causa disso. Tente de novo.",
                step = if (state.step == StoreStep.SENDING) StoreStep.CONFIRM else state.step,
                cartStep = if (state.cartStep == CartStep.SENDING) CartStep.CONFIRM else state.cartStep,
                checkoutLoading = false,
                historyLoading = false
            )
        }
    }

    /**
     * Lança uma coroutine cujas falhas passam por `fail`.
     */
    private fun safeLaunch(operation: String, block: suspend CoroutineScope.() -> Unit): Job =
        viewModelScope.launch {
            // Unlike guard, this catches failures inside the launched coroutine; the returned Job
            // lets watchPayment keep a handle it can cancel.
            try {
                block()
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                fail(operation, error)
            }
        }
}
