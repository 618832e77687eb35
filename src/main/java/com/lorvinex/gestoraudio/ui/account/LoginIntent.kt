package com.lorvinex.gestoraudio.ui.account

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Mensageiro de UMA via para a tela de login: sinaliza se ela deve abrir
 * direto no cadastro.
 */
object LoginIntent {
    /**
     * This state lives for the whole process. It stays true until consume(), so a login screen
     * opened later still sees it.
     */
    private val _openRegister = MutableStateFlow(false)

    /** A tela de login abre direto na aba/etapa de cadastro? */
    val openRegister: StateFlow<Boolean> = _openRegister.asStateFlow()

    /** Pede a tela de login JA no cadastro. */
    fun requestRegister() {
        _openRegister.value = true
    }

    /** Consome a intencao. */
    fun consume() {
        // Call this after reading the flag, or every later login screen opens in register.
        _openRegister.value = false
    }
}
