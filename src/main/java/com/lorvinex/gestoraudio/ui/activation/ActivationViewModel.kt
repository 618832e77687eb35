package com.lorvinex.gestoraudio.ui.activation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorvinex.gestoraudio.core.security.ActivationCode
import com.lorvinex.gestoraudio.core.security.AuthManager
import com.lorvinex.gestoraudio.core.settings.SettingsStore
import com.lorvinex.gestoraudio.core.settings.SignupLink
import com.lorvinex.gestoraudio.domain.usecase.ActivatePlayerUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Seam for device activation. Exposes the saved server URL for pre-filling and activates a player
 * from a code.
 */
@HiltViewModel
class ActivationViewModel @Inject constructor(
    private val activatePlayer: ActivatePlayerUseCase,
    settings: SettingsStore,
    authManager: AuthManager,
) : ViewModel() {

    /**
     * Idle until the first activate call; Error carries a message ready to show to the user.
     */
    sealed class State {
        object Idle : State()
        object Loading : State()
        object Success : State()
        data class Error(val message: String) : State()
    }

    private val _state = MutableStateFlow<State>(State.Idle)
    val state: StateFlow<State> = _state.asStateFlow()

    /** The site URL saved in settings, formatted for display. */
    val savedServerUrl: String = settings.siteUrlForDisplay()

    /** Notice consumed from [AuthManager] when the screen is created. */
    val notice: String? = authManager.consumeNotice()

    /** The web signup page built from the saved server URL (the default when none is saved); empty when none can be built. */
    val signupUrl: String = SignupLink.from(savedServerUrl.ifBlank { "https://radio.example/" }).orEmpty()

    /** Activates with [code] at [serverUrl] (the saved one, or the default when none is saved); player codes only. */
    fun activate(code: String, serverUrl: String = savedServerUrl.ifBlank { "https://radio.example/" }) {
        // Invalid and client codes are rejected locally without a network call; every other kind
        // goes to the use case.
        when (ActivationCode.kind(code)) {
            ActivationCode.Kind.INVALID, ActivationCode.Kind.CLIENT_CODE ->
                _state.value = State.Error("Código inválido. Use o código do seu player (GA-XXXX-XXXX) ou o de 6 dígitos.")
            else -> {
                // Loading is set synchronously before launching, so observers see it before any
                // result arrives.
                _state.value = State.Loading
                viewModelScope.launch {
                    // Runs in viewModelScope, so it is cancelled when the view model is cleared
                    // and no final state is then set.
                    activatePlayer(serverUrl, code).fold(
                        onSuccess = {
                            _state.value = State.Success
                        },
                        onFailure = { _state.value = State.Error(it.message ?: "Falha na ativação.") },
                    )
                }
            }
        }
    }
}
