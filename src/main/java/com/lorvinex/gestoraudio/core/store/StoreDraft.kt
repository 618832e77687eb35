package com.lorvinex.gestoraudio.core.store

/** Rascunho de um produto da loja: quantidade e detalhes preenchidos pelo cliente. */
data class StoreDraft(
    val productId: Long,
    val quantity: Int,
    val details: Map<String, String>,
    /** Chave da última tentativa deste rascunho (estado local). */
    val attemptKey: String? = null,
    val attemptSignature: String? = null
)
