/*
 * Activates a player: normalizes and stores the server URL, builds a device description, then
 * calls the repository's account-bound or plain activation depending on login state.
 */
package com.lorvinex.gestoraudio.domain.usecase

import android.os.Build
import com.lorvinex.gestoraudio.core.security.AuthManager
import com.lorvinex.gestoraudio.core.settings.SettingsStore
import com.lorvinex.gestoraudio.domain.repository.PlayerRepository
import javax.inject.Inject

class ActivatePlayerUseCase @Inject constructor(
    private val repository: PlayerRepository,
    private val settings: SettingsStore,
    private val authManager: AuthManager
) {
    suspend operator fun invoke(serverUrl: String, activationCode: String): Result<Unit> {
        // A URL that cannot be normalized returns failure before anything is stored.
        val normalized = SettingsStore.normalizeBaseUrl(serverUrl)
            ?: return Result.failure(Exception("URL do servidor inválida. Informe o endereço do site com https://."))
        // Saved before activating, so it stays stored even if activation fails.
        settings.baseUrl = normalized
        val osInfo = "Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT}) - ${Build.MODEL}"
        return if (authManager.isAccountLogged) {
            // Both branches pass the trimmed code.
            repository.activatePlayerInAccount(activationCode.trim(), osInfo)
        } else {
            repository.activatePlayer(activationCode.trim(), osInfo)
        }
    }
}
