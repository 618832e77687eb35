package com.lorvinex.gestoraudio.core.launcher

/**
 * Lógica pura do modo launcher: decide quando o alias HOME deve ser desligado e o texto
 * exibido ao usuário.
 */
object LauncherLogic {
    /** Janela de espera pelo chooser depois de iniciar a ativação. */
    const val CHOOSER_GRACE_MS: Long = 180_000L

    /** Ativo para HOME = modo ligado e já sendo o launcher padrão. */
    fun isActive(aliasEnabled: Boolean, isDefaultHome: Boolean): Boolean =
        aliasEnabled && isDefaultHome

    enum class Action { NONE, DISABLE_ALIAS }

    /** Aplica a espera do chooser: só desliga se a janela expirou e ainda NÃO somos o launcher. */
    fun reconcile(
        aliasEnabled: Boolean,
        isDefaultHome: Boolean,
        pendingUntilMs: Long,
        nowMs: Long,
    ): Action = when {
        // With the alias already off there is nothing to disable, whatever the other inputs are.
        !aliasEnabled -> Action.NONE
        isDefaultHome -> Action.NONE                // já somos o launcher padrão
        // Strict less-than means the window has expired at exactly pendingUntilMs; a
        // pendingUntilMs of 0 counts as expired for any non-negative time.
        nowMs < pendingUntilMs -> Action.NONE       // ainda no chooser, preserva a ativação
        else -> Action.DISABLE_ALIAS
    }

    fun description(active: Boolean): String = if (active) {
            "Ativo. O player abre sozinho quando o aparelho liga."
        } else {
            "Use o app como tela inicial do aparelho e abra o player sozinho ao ligar."
        }
}
