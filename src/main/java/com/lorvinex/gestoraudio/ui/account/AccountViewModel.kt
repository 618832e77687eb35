/*
 * Runs the account screen's login, registration and password-recovery flows. The UI picks a form
 * through mode and watches state for progress. Each action first checks its input locally, then
 * sets Loading and calls the repository on viewModelScope with serverUrl. The Result then becomes
 * Signed, Message or Error. Changing mode resets state to Idle, while clearState resets only Error
 * or Message, so Loading and Signed stay.
 */
package com.lorvinex.gestoraudio.ui.account

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorvinex.gestoraudio.core.security.AuthManager
import com.lorvinex.gestoraudio.core.settings.SettingsStore
import com.lorvinex.gestoraudio.data.models.network.AccountData
import com.lorvinex.gestoraudio.data.repository.AccountRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * VM da conta (e-mail/CPF + senha): login, cadastro e recuperação de senha.
 */
@HiltViewModel
class AccountViewModel @Inject constructor(
    private val repository: AccountRepository,
    private val authManager: AuthManager,
    settings: SettingsStore,
) : ViewModel() {

    enum class Mode { LOGIN, REGISTER, FORGOT }

    /**
     * Idle means no action yet or a reset, Loading means a repository call is running, Signed
     * holds the account returned by login or register, Message holds the text from a successful
     * forgotPassword, and Error holds a validation or failure text.
     */
    sealed class State {
        object Idle : State()
        object Loading : State()
        data class Signed(val data: AccountData) : State()
        data class Message(val text: String) : State()
        data class Error(val text: String) : State()
    }

    private val _mode = MutableStateFlow(Mode.LOGIN)
    val mode: StateFlow<Mode> = _mode.asStateFlow()

    private val _state = MutableStateFlow<State>(State.Idle)
    val state: StateFlow<State> = _state.asStateFlow()

    /** URL do servidor; usa o endereço padrão quando a configurada está em branco. */
    val serverUrl: String =
        settings.siteUrlForDisplay().ifBlank { "https://radio.example/" }

    /** Aviso pendente da conta (consumido ao criar este VM). */
    val notice: String? = authManager.consumeAccountNotice()

    /** Página pública dos termos de uso. */
    val termsUrl: String = serverUrl.trimEnd('/') + "/termos-de-uso/"

    /**
     * Resetting state here keeps an error or message from one form from showing on another.
     */
    fun setMode(mode: Mode) { _mode.value = mode; _state.value = State.Idle }
    fun clearState() { if (_state.value is State.Error || _state.value is State.Message) _state.value = State.Idle }

    /**
     * Only checks that the fields are not blank; the e-mail or CPF format is not checked here.
     */
    fun login(login: String, password: String) {
        if (login.isBlank() || password.isBlank()) {
            _state.value = State.Error("Informe o e-mail ou CPF e a senha.")
            return
        }
        run({ repository.login(login, password, serverUrl) }) { _state.value = State.Signed(it) }
    }

    fun register(
        name: String,
        email: String,
        cpf: String,
        password: String,
        confirm: String,
        accepted: Boolean = false,
    ) {
        // Consentimento dos termos é obrigatório.
        if (!accepted) { _state.value = State.Error("Para criar a conta, marque que leu e aceita os Termos de Uso."); return }
        // The first failing check wins and sets its Error; for example, with terms accepted, a
        // valid name, e-mail and CPF, and a seven-character password, the length error is shown
        // and confirm is never compared.
        if (name.isBlank()) { _state.value = State.Error("Informe o seu nome."); return }
        if (email.isBlank()) { _state.value = State.Error("Informe um e-mail válido."); return }
        if (!Cpf.isValid(cpf)) { _state.value = State.Error("Informe um CPF válido (11 números)."); return }
        if (password.length < 8) { _state.value = State.Error("A senha precisa ter pelo menos 8 caracteres."); return }
        if (password != confirm) { _state.value = State.Error("A confirmação não confere com a senha."); return }
        run({ repository.register(name, email, cpf, password, serverUrl, true) }) { _state.value = State.Signed(it) }
    }

    /**
     * This call yields a text rather than AccountData, so it cannot go through run and repeats its
     * Loading and Error handling.
     */
    fun forgotPassword(email: String) {
        if (email.isBlank()) { _state.value = State.Error("Informe o e-mail ou o CPF da sua conta."); return }
        _state.value = State.Loading
        viewModelScope.launch {
            repository.forgotPassword(email, serverUrl)
                .onSuccess { _state.value = State.Message(it) }
                .onFailure { _state.value = State.Error(it.message ?: "Não foi possível concluir agora.") }
        }
    }

    /**
     * Loading is set before the coroutine starts, so observers see it at once; a failure without a
     * message falls back to the generic text.
     */
    private fun run(block: suspend () -> Result<AccountData>, onOk: (AccountData) -> Unit) {
        _state.value = State.Loading
        viewModelScope.launch {
            block()
                .onSuccess(onOk)
                .onFailure { _state.value = State.Error(it.message ?: "Não foi possível concluir agora.") }
        }
    }
}
