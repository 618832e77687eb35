package com.lorvinex.gestoraudio.core.security

/**
 * Mensagens de aviso exibidas quando o acesso do aparelho é encerrado.
 * Mapeia o status do player pra um texto claro.
 */
object AuthNotices {

    /** Aviso genérico quando o status não tem mensagem própria. */
    const val GENERIC = "A conexão deste aparelho foi encerrada. Ative-o novamente com o código do cliente ou do player."

    /**
     * Texto pra exibir dado o status do player. Status desconhecido
     * cai no genérico.
     */
    fun forPlayerStatus(status: String?): String = when (status) {
        "revoked"           -> "O acesso deste aparelho foi revogado. Peça um novo código de ativação ao suporte."
        "blocked"           -> "Este player foi bloqueado. Fale com o suporte."
        "inactive"          -> "Este player foi desativado. Fale com o suporte."
        "trial_expired"     -> "O período de teste deste player terminou. Fale com o suporte para contratar e continuar usando."
        "pending"           -> "Este player aguarda uma nova ativação. Digite o código do player."
        "identity_mismatch" -> "Este aparelho não corresponde ao player cadastrado. Ative-o novamente."
        else                -> GENERIC
    }
}
