package com.lorvinex.gestoraudio.core.playback

/**
 * Gate anti-corrida da troca de faixa. Injeção do relógio
 * (`clock`) pra ser testável sem framework. Regras:
 *
 * - [minIntervalMs]: mínimo entre pedidos ACEITOS (rejeitar = não atualiza o
 *   tempo).
 * - Um pedido aceito fica pendente; a confirmação só vale dentro de
 *   [confirmTimeoutMs].
 * - Erro liberta via [release].
 */
class ManualSkipGate(
    private val clock: () -> Long,
    private val minIntervalMs: Long = 1_500L,
    private val confirmTimeoutMs: Long = 4_000L,
) {
    private var pending = false
    /**
     * NEVER marks "nothing accepted yet", so the first tryAcquire always passes whatever the clock
     * reads.
     */
    private var lastAcceptedAt = NEVER

    /**
     * Tenta adquirir. `true` = pedido aceito (fica pendente até confirmação/erro).
     * `false` = descartado pelo rate-limit.
     */
    @Synchronized
    fun tryAcquire(): Boolean {
        val now = clock()
        // A rejected request returns before lastAcceptedAt is touched, so repeated taps never
        // extend the lockout. Example: accepted at 10_000, a tap at 11_000 is rejected, and a tap
        // at 11_500 is accepted.
        if (lastAcceptedAt != NEVER && now - lastAcceptedAt < minIntervalMs) {
            return false
        }
        lastAcceptedAt = now
        pending = true
        return true
    }

    /** Libera o gate em erro imediato (`SkipResult` != OK). */
    @Synchronized
    fun release() {
        pending = false
        lastAcceptedAt = NEVER // um skip falho não conta para o rate-limit
    }

    /**
     * Chamado quando o player confirma uma troca de faixa. Retorna `true` se
     * havia pedido pendente dentro de [confirmTimeoutMs]; senão, transição
     * espontânea. Em ambos os casos o pendente é limpo.
     */
    @Synchronized
    fun consumePending(): Boolean {
        // The && stops at pending == false, and release always clears pending, so clock() - NEVER
        // is never evaluated.
        val was = pending && clock() - lastAcceptedAt <= confirmTimeoutMs
        pending = false
        return was
    }

    private companion object {
        const val NEVER = Long.MIN_VALUE
    }
}
