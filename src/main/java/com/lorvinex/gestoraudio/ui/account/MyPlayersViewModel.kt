/*
 * Backs a screen that lists the players of the signed-in account and lets the user switch this
 * device to one of them. All screen state is one immutable Ui snapshot, exposed read-only as a
 * StateFlow. load fetches the account through the repository and rebuilds that snapshot, and it
 * runs again whenever authentication changes. A tap goes through onPlayerTap, which either shows
 * an error, opens a confirmation through confirmFor, or calls enter directly. enter runs the
 * activation use case and clears enteringId when the call finishes.
 */
package com.lorvinex.gestoraudio.ui.account

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.lorvinex.gestoraudio.core.security.AuthManager
import com.lorvinex.gestoraudio.core.settings.SettingsStore
import com.lorvinex.gestoraudio.data.models.network.AccountPlayerDto
import com.lorvinex.gestoraudio.data.repository.AccountRepository
import com.lorvinex.gestoraudio.domain.usecase.ActivatePlayerUseCase

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class MyPlayersViewModel @Inject constructor(
    private val repository: AccountRepository,
    private val activatePlayer: ActivatePlayerUseCase,
    private val authManager: AuthManager,
    private val settings: SettingsStore,
) : ViewModel() {

    /**
     * Snapshot of the screen; loading starts true, so the first frame shows progress before load
     * has answered.
     */
    data class Ui(
        val loading: Boolean = true,
        val error: String? = null,
        val accountEmail: String = "",
        val accountName: String = "",
        val players: List<AccountPlayerDto> = emptyList(),
        val trialAvailable: Boolean = false,
        /**
         * Código de ativação do player deste aparelho. Vem do
         * [AuthManager], não da API da conta.
         */
        val devicePlayerCode: String = "",
        /**
         * Índice em [players] do player deste aparelho, ou -1.
         */
        val mainIndex: Int = -1,
        // null = nenhuma confirmação aberta.
        val confirmFor: AccountPlayerDto? = null,
        // id do player cuja ativação está em andamento (null = nenhuma)
        val enteringId: Long? = null,
        val enterError: String? = null,
    )

    /**
     * Every change goes through update or a full replacement of this flow, so observers always see
     * one consistent Ui.
     */
    private val _ui = MutableStateFlow(Ui())
    val ui: StateFlow<Ui> = _ui.asStateFlow()

    init {
        load()
        // Recarrega a cada login ou logout.
        viewModelScope.launch {
            // drop(1) skips the first value emitted, so only later login or logout changes trigger
            // a reload on top of the load call above.
            authManager.authenticated.drop(1).collect { load() }
        }
    }

    fun load() {
        // The old players stay visible while reloading; only the error is cleared.
        _ui.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            // On success the whole Ui is replaced, which also resets confirmFor, enteringId and
            // enterError to their defaults. When not authenticated the device code is empty and
            // mainIndex is computed against that. On failure only loading and error change, so the
            // previous list remains.
            repository.me().fold(
                onSuccess = { me ->
                    val currentCode = if (authManager.isAuthenticated()) authManager.getPlayerCode().orEmpty() else ""
                    _ui.value = Ui(
                        loading = false,
                        accountEmail = me.account?.email ?: "",
                        accountName = me.account?.name ?: "",
                        players = me.players,
                        trialAvailable = me.trialAvailable,
                        devicePlayerCode = currentCode,
                        mainIndex = MyPlayersLogic.mainIndex(me.players, currentCode),
                    )
                },
                onFailure = {
                    _ui.update { s ->
                        s.copy(loading = false,
                            error = it.message ?: "Não foi possível carregar agora.")
                    }
                },
            )
        }
    }

    /** Toque em um card: pede confirmação ou entra direto, conforme o aparelho. */
    fun onPlayerTap(p: AccountPlayerDto) {
        // Taps are ignored while an activation is in flight.
        if (_ui.value.enteringId != null) return
        if (!MyPlayersLogic.canEnter(p)) {
            _ui.update { it.copy(enterError = "Este player ainda não tem código liberado. Use o código enviado por e-mail na aba Ativar player.") }
            return
        }
        val currentCode = if (authManager.isAuthenticated()) authManager.getPlayerCode().orEmpty() else ""
        // The comparison ignores case, so a device code "abc1" matches a player code "ABC1".
        if (currentCode.isNotEmpty() && currentCode.equals(p.playerCode, ignoreCase = true)) {
            _ui.update { it.copy(enterError = "Este aparelho já está tocando este player.") }
            return
        }
        // A non-empty code means this device already runs a player, so switching needs the
        // confirmation that calls enter.
        if (currentCode.isNotEmpty()) {
            // Já há um player neste aparelho: confirma antes de trocar.
            _ui.update { it.copy(confirmFor = p, enterError = null) }
        } else {
            // Aparelho ainda não é player: entra direto.
            enter(p)
        }
    }

    fun cancelEnter() { _ui.update { it.copy(confirmFor = null) } }

    fun dismissEnterError() { _ui.update { it.copy(enterError = null) } }

    /** Ativa o player escolhido neste aparelho. */
    fun enter(p: AccountPlayerDto) {
        // A null or blank code makes enter return without touching state.
        val code = p.playerCode?.trim().orEmpty()
        if (code.isEmpty()) return
        // Closes the confirmation and marks this player as in progress before the call starts,
        // which blocks further taps.
        _ui.update { it.copy(confirmFor = null, enteringId = p.id, enterError = null) }
        viewModelScope.launch {
            // Success only clears enteringId and does not reload the list here.
            activatePlayer(settings.siteUrlForDisplay(), code).fold(
                onSuccess = {
                    _ui.update { it.copy(enteringId = null) }
                },
                onFailure = {
                    _ui.update { s ->
                        s.copy(enteringId = null,
                            enterError = it.message ?: "Não foi possível entrar neste player.")
                    }
                },
            )
        }
    }
}
