/*
 * Runs the cart confirm step as a StoreViewModel extension, walking the cart lines in order and
 * submitting each one through repo. Before each submit it saves a draft, so attemptKey can compare
 * the saved key and signature on a later attempt.
 */
package com.lorvinex.gestoraudio.ui.store

import com.lorvinex.gestoraudio.core.store.StoreDraft
import com.lorvinex.gestoraudio.core.store.StoreLogic
import com.lorvinex.gestoraudio.domain.repository.StoreSubmit
import kotlinx.coroutines.flow.update

// ── confirm ─────────────────────────────────────────────────────
/**
 * Submits each pending cart line with its own quantity and idempotency key.
 * Once a submit comes back offline, the remaining pending lines are marked
 * offline without being sent.
 */
internal suspend fun StoreViewModel.cartConfirm(state: StoreUiState) {
    val details = state.cartDetails
    // Lines come from the live UI state, not from the passed state. The local list is replaced
    // with a changed copy after each line, never changed in place.
    var lines = _ui.value.cartLines
    var offline = false
    lines.forEachIndexed { i, line ->
        if (line.request != null) return@forEachIndexed // line already has a result
        if (offline) {
            lines = lines.toMutableList().also {
                it[i] = StoreLogic.lineFrom(line.product, StoreSubmit.Offline)
            }
            return@forEachIndexed
        }
        val product = line.product
        val qty = StoreLogic.cartQuantity(product)
        val cleanDetails = StoreLogic.cleanDetails(product, details)
        val sig = StoreLogic.signature(product, qty, details)
        val prior = drafts.get(product.id)
        val key = StoreLogic.attemptKey(
            prior?.attemptKey, prior?.attemptSignature, sig,
        ) { StoreLogic.newIdempotencyKey() }
        // The draft is saved before the submit, so an interrupted or failed submit still leaves
        // the key and signature for the next attempt.
        drafts.save(StoreDraft(product.id, qty, details, key, sig))

        val outcome = repo.submit(key, product, qty, cleanDetails)
        if (outcome is StoreSubmit.Confirmed) drafts.clear(product.id)
        if (outcome == StoreSubmit.Offline) offline = true
        lines = lines.toMutableList().also {
            it[i] = StoreLogic.lineFrom(product, outcome)
        }
        // Progress is published after every submitted line, so results appear as they arrive.
        _ui.update { s -> s.copy(cartLines = lines) }
    }
    // The step becomes RESULT only after the loop ends. An exception thrown by submit skips this
    // line.
    _ui.update { it.copy(cartStep = CartStep.RESULT, cartLines = lines) }
}
