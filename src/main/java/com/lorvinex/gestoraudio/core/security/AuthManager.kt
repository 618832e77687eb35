package com.lorvinex.gestoraudio.core.security

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class AuthManager @Inject constructor(
    @ApplicationContext private val context: Context
) {
    private companion object {
        const val FILE = "gestor_audio_secure_prefs"
        const val KEY_TOKEN = "auth_token"
        const val KEY_PLAYER_ID = "player_id"
        const val KEY_CLIENT_CODE = "client_code"
        const val KEY_PLAYER_UUID = "player_uuid"
        const val KEY_PLAYER_CODE = "player_code"
        const val KEY_PLAYER_NAME = "player_name"
        const val KEY_UUID = "device_uuid"
        const val KEY_NOTICE = "auth_notice"
        const val KEY_RESET_PENDING = "local_reset_pending"
        const val KEY_ACCOUNT_TOKEN = "account_token"
        const val KEY_ACCOUNT_NOTICE = "account_notice"
    }

    private val prefs = createPrefs()
    /**
     * The starting value comes from the stored token, so a token saved in an earlier run makes the
     * flow start as true before saveToken is called.
     */
    private val _authenticated = MutableStateFlow(prefs.getString(KEY_TOKEN, null) != null)
    val authenticated: StateFlow<Boolean> = _authenticated.asStateFlow()

    // Cache do player_uuid pra evitar ler as prefs encriptadas a cada acesso.
    // Carregado na criação e atualizado em bindPlayer.
    @Volatile private var playerUuidCache: String? = prefs.getString(KEY_PLAYER_UUID, null)

    // Token da CONTA, separado do token do aparelho.
    private val _accountLogged = MutableStateFlow(prefs.getString(KEY_ACCOUNT_TOKEN, null) != null)
    val accountLogged: StateFlow<Boolean> = _accountLogged.asStateFlow()

    /**
     * Se as prefs encriptadas não puderem ser abertas, apaga o arquivo e
     * recria do zero. A sessão atual se perde, mas o app abre.
     */
    private fun createPrefs(): SharedPreferences {
        // If opening the encrypted file throws, the file is deleted and built once more. A second
        // failure propagates out of the constructor.
        return try {
            buildPrefs()
        } catch (e: Exception) {
            // Não abriu — limpa e recria. Perde token mas libera o app.
            context.deleteSharedPreferences(FILE)
            buildPrefs()
        }
    }

    private fun buildPrefs(): SharedPreferences {
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        return EncryptedSharedPreferences.create(
            context,
            FILE,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    fun saveToken(token: String) {
        // apply() writes asynchronously, but getToken already sees the new value through the
        // in-memory map.
        prefs.edit().putString(KEY_TOKEN, token).apply()
        _authenticated.value = true
    }

    fun getToken(): String? = prefs.getString(KEY_TOKEN, null)

    fun savePlayerId(playerId: Long) {
        prefs.edit().putLong(KEY_PLAYER_ID, playerId).apply()
    }

    fun saveClientCode(code: String) {
        prefs.edit().putString(KEY_CLIENT_CODE, code).apply()
    }

    /**
     * A blank stored code reads as null.
     */
    fun getClientCode(): String? = prefs.getString(KEY_CLIENT_CODE, null)
        ?.takeIf { it.isNotBlank() }

    fun clearClientCode() {
        prefs.edit().remove(KEY_CLIENT_CODE).apply()
    }

    /**
     * Chave que identifica "a quem pertence" o conteúdo no cache local.
     * Usa o player_uuid; sem ele, devolve string vazia.
     */
    fun getOwnerKey(): String = getPlayerUuid() ?: ""

    /**
     * Returns 0 when no id is stored, including after clearAuth.
     */
    val playerId: Long get() = prefs.getLong(KEY_PLAYER_ID, 0L)

    /** UUID do player — chave de identidade. */
    fun getPlayerUuid(): String? = playerUuidCache?.takeIf { it.isNotBlank() }

    fun getPlayerCode(): String? = prefs.getString(KEY_PLAYER_CODE, null)
        ?.takeIf { it.isNotBlank() }

    fun getPlayerName(): String? = prefs.getString(KEY_PLAYER_NAME, null)
        ?.takeIf { it.isNotBlank() }

    /**
     * Grava a identidade do player e devolve como ela mudou em relação à que
     * já estava gravada (ver PlayerIdentityPolicy).
     */
    fun bindPlayer(uuid: String?, code: String?, name: String?): IdentityChange {
        // Compare before writing so the previous uuid is seen. After the cache update, a non-blank
        // uuid would always compare as SAME.
        val change = PlayerIdentityPolicy.compare(playerUuidCache, uuid)
        prefs.edit().apply {
            // A null or blank field keeps its stored value rather than erasing it. For example,
            // bindPlayer(null, "A1", null) rewrites only the code and still returns CHANGED.
            if (!uuid.isNullOrBlank()) {
                putString(KEY_PLAYER_UUID, uuid)
                // The cache is updated here, so getPlayerUuid returns the new uuid at once while
                // apply() persists in the background.
                playerUuidCache = uuid
            }
            if (!code.isNullOrBlank()) putString(KEY_PLAYER_CODE, code)
            if (!name.isNullOrBlank()) putString(KEY_PLAYER_NAME, name)
        }.apply()
        return change
    }

    /**
     * Marca, de forma persistida, que o cache local deve ser apagado.
     * O flag fica gravado até ser lido por consumeLocalReset.
     */
    fun flagLocalReset() {
        prefs.edit().putBoolean(KEY_RESET_PENDING, true).apply()
    }

    /** Retorna true uma vez quando flag setada + autolimpa. */
    fun consumeLocalReset(): Boolean {
        // Returns true at most once per flagLocalReset. The removal is written only when the flag
        // was set.
        val pending = prefs.getBoolean(KEY_RESET_PENDING, false)
        if (pending) prefs.edit().remove(KEY_RESET_PENDING).apply()
        return pending
    }

    // ── CONTA ─────────────────────────────────────────────────────
    fun saveAccountToken(token: String) {
        prefs.edit().putString(KEY_ACCOUNT_TOKEN, token).apply()
        _accountLogged.value = true
    }

    fun getAccountToken(): String? =
        prefs.getString(KEY_ACCOUNT_TOKEN, null)?.takeIf { it.isNotBlank() }

    fun clearAccount() {
        prefs.edit().remove(KEY_ACCOUNT_TOKEN).apply()
        _accountLogged.value = false
    }

    /**
     * Reads prefs on every access, and treats a blank token as logged out.
     */
    val isAccountLogged: Boolean get() = getAccountToken() != null

    /**
     * Aviso da conta pra exibir uma vez. Mensagem nula ou em branco
     * apaga o aviso gravado.
     */
    fun setAccountNotice(message: String?) {
        prefs.edit().apply {
            if (message.isNullOrBlank()) remove(KEY_ACCOUNT_NOTICE) else putString(KEY_ACCOUNT_NOTICE, message)
        }.apply()
    }

    /** Lê e limpa o aviso da conta (uma vez só exibido). */
    fun consumeAccountNotice(): String? {
        // A blank stored notice counts as absent and is left in place. Only a non-blank value is
        // removed after reading.
        val v = prefs.getString(KEY_ACCOUNT_NOTICE, null)?.takeIf { it.isNotBlank() }
        if (v != null) prefs.edit().remove(KEY_ACCOUNT_NOTICE).apply()
        return v
    }

    /**
     * Aviso pra exibir uma vez na tela de ativação. Mensagem nula ou em
     * branco apaga o aviso gravado.
     */
    fun setNotice(message: String?) {
        prefs.edit().apply {
            if (message.isNullOrBlank()) remove(KEY_NOTICE) else putString(KEY_NOTICE, message)
        }.apply()
    }

    /** Lê e limpa o aviso (uma vez só exibido). null se não há aviso. */
    fun consumeNotice(): String? {
        val v = prefs.getString(KEY_NOTICE, null)?.takeIf { it.isNotBlank() }
        if (v != null) prefs.edit().remove(KEY_NOTICE).apply()
        return v
    }

    fun getDeviceUUID(): String {
        // Generated on the first call and persisted, so it stays the same across restarts and
        // survives clearAuth. It is lost only if createPrefs deletes the file.
        var uuid = prefs.getString(KEY_UUID, null)
        if (uuid == null) {
            uuid = UUID.randomUUID().toString()
            prefs.edit().putString(KEY_UUID, uuid).apply()
        }
        return uuid
    }

    /**
     * Device uuid, account token and pending notices are also kept. Only the device token and
     * player id go.
     */
    fun clearAuth() {
        prefs.edit()
            .remove(KEY_TOKEN)
            .remove(KEY_PLAYER_ID)
            .apply()
        // Mantém client_code e identidade do player pra facilitar reauth.
        _authenticated.value = false
    }

    fun isAuthenticated(): Boolean = getToken() != null
}
