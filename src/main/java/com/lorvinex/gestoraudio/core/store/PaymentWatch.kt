package com.lorvinex.gestoraudio.core.store

import java.util.Locale

/**
 * A parte pura do acompanhamento de pagamento: cadencia das consultas e cronometro da tela, sem
 * Compose.
 */
object PaymentWatch {

    /** Tentativas no total -- acima disso o cliente para de consultar. */
    const val MAX_ATTEMPTS = 80

    /** Janela de pagamento padrao: 15 minutos. */
    const val DEFAULT_WINDOW_SECONDS = 15 * 60

    /** Teto da janela aceita do servidor: 2 horas. */
    private const val MAX_WINDOW_SECONDS = 2 * 60 * 60

    /** O que uma resposta do servidor quer dizer pra tela. */
    enum class Outcome { PAID, FAILED, WAITING }

    /**
     * Case-insensitive. Null or any other state, including pending and cancelled, keeps waiting.
     */
    fun outcome(paymentState: String?): Outcome = when (paymentState?.lowercase(Locale.ROOT)) {
        "paid" -> Outcome.PAID
        "failed" -> Outcome.FAILED
        else -> Outcome.WAITING
    }

    /**
     * Espera antes da tentativa numero [attempt] (contada a partir de 0):
     * 3s nas primeiras 20, 10s ate a 50, 30s depois disso.
     */
    fun delayMs(attempt: Int): Long = when {
        // Attempts 0-19 wait 3s, 20-49 wait 10s, 50-79 wait 30s: 60 + 300 + 900 = 1260s, about 21
        // minutes over MAX_ATTEMPTS.
        attempt < 20 -> 3_000
        attempt < 50 -> 10_000
        else -> 30_000
    }

    /** Se ja se esgotaram as tentativas. */
    fun shouldStop(attempt: Int): Boolean = attempt >= MAX_ATTEMPTS

    /**
     * Quantos segundos o cronometro local gasta, dado o que o servidor mandou.
     * Valor ausente ou nao positivo cai no padrao; o resto e limitado ao teto.
     */
    fun windowSeconds(expiresInFromServer: Int?): Int {
        // Null falls back to the 15-minute default.
        val fromServer = expiresInFromServer ?: return DEFAULT_WINDOW_SECONDS
        // Zero or negative also falls back; 9000 is capped to 7200.
        return if (fromServer > 0) fromServer.coerceAtMost(MAX_WINDOW_SECONDS) else DEFAULT_WINDOW_SECONDS
    }

    /** Segundos que faltam pro tempo acabar, arredondados pra cima. 0 quando já acabou. */
    fun remainingSeconds(deadlineMs: Long, nowMs: Long): Int =
        if (nowMs >= deadlineMs) 0 else ((deadlineMs - nowMs + 999) / 1_000).toInt()

    /** Mostra o tempo no formato MM:SS. */
    fun clock(seconds: Int): String {
        // Negative input shows 00:00.
        val s = seconds.coerceAtLeast(0)
        // Minutes are not wrapped into hours, so 7200 shows 120:00.
        return (s / 60).toString().padStart(2, '0') + ":" + (s % 60).toString().padStart(2, '0')
    }

    /** A frase da tela de "pagamento confirmado". */
    fun confirmationMessage(isPlayer: Boolean): String = if (isPlayer) {
        "Pagamento confirmado! Enviamos o código de cada Player para o seu e-mail."
    } else {
        "Pagamento confirmado! Sua inserção fica pronta em até 24 horas e aparece na sua biblioteca de Anúncios."
    }
}
