/*
 * Starts the player's free trial through the repository, sending the device's Android version, API
 * level and model, and exposes progress as a StateFlow. start() sets loading, runs the request in
 * viewModelScope, and resets to a blank Ui on success; on failure it stores the message and may
 * flag the trial as unavailable.
 */
package com.lorvinex.gestoraudio.ui.account

import android.os.Build
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorvinex.gestoraudio.domain.repository.PlayerRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Libera o teste gratis do player pelo repositorio, informando o sistema
 * do aparelho.
 */
@HiltViewModel
class FreeTrialViewModel @Inject constructor(
    private val players: PlayerRepository,
) : ViewModel() {

    data class Ui(
        val loading: Boolean = false,
        val error: String? = null,
        val unavailable: Boolean = false,
    )

    private val _ui = MutableStateFlow(Ui())
    val ui: StateFlow<Ui> = _ui.asStateFlow()

    fun start() {
        /**
         * Ignores repeated taps while a request is still running.
         */
        if (_ui.value.loading) return
        /**
         * Building a fresh Ui also clears any earlier error and unavailable flag.
         */
        _ui.value = Ui(loading = true)
        viewModelScope.launch {
            val os = "Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT}) - ${Build.MODEL}"
            players.startFreeTrial(os).fold(
                onSuccess = { _ui.value = Ui() },
                onFailure = { e ->
                    val msg = e.message ?: "Não foi possível liberar o teste agora."
                    _ui.update {
                        // Unavailable comes from the message text: a failure saying "já tem um
                        // player" sets it true, while any other wording leaves it false.
                        it.copy(
                            loading = false,
                            error = msg,
                            unavailable = msg.contains("teste grátis já foi usado", ignoreCase = true) ||
                                msg.contains("já tem um player", ignoreCase = true),
                        )
                    }
                },
            )
        }
    }

    fun clearError() {
        // Only the message is cleared, so unavailable survives dismissing the error.
        _ui.update { it.copy(error = null) }
    }
}
