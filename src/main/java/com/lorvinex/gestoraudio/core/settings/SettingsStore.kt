package com.lorvinex.gestoraudio.core.settings

import android.content.Context
import com.google.gson.Gson
import com.lorvinex.gestoraudio.BuildConfig
import com.lorvinex.gestoraudio.core.prefs.IntervalLogic
import com.lorvinex.gestoraudio.core.schedule.OperatingHoursConfig
import com.lorvinex.gestoraudio.core.security.ProgrammingLock
import com.lorvinex.gestoraudio.core.sync.SyncConstants
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Persistência leve (SharedPreferences). O que precisa reagir à UI vira Flow.
 */
@Singleton
class SettingsStore @Inject constructor(@ApplicationContext context: Context) {

    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private val _lastSyncAt = MutableStateFlow(prefs.getLong(KEY_LAST_SYNC, 0L))
    val lastSyncAt: StateFlow<Long> = _lastSyncAt.asStateFlow()

    private val _nextSyncAt = MutableStateFlow(prefs.getLong(KEY_NEXT_SYNC, 0L))
    val nextSyncAt: StateFlow<Long> = _nextSyncAt.asStateFlow()

    private val _volumePercent = MutableStateFlow(prefs.getInt(KEY_VOLUME, 100))
    val volumePercent: StateFlow<Int> = _volumePercent.asStateFlow()

    // Volume da camada de música do usuário. 0..100, padrão 100.
    private val _userMusicPercent = MutableStateFlow(prefs.getInt(KEY_USER_MUSIC, 100).coerceIn(0, 100))
    val userMusicPercent: StateFlow<Int> = _userMusicPercent.asStateFlow()

    // Volume da camada de anúncios do usuário, independente da música. 0..100, padrão 100.
    private val _userAdsPercent = MutableStateFlow(prefs.getInt(KEY_USER_ADS, 100).coerceIn(0, 100))
    val userAdsPercent: StateFlow<Int> = _userAdsPercent.asStateFlow()

    // Intervalo de inserção de anúncios. 1..10, padrão [DEFAULT_INSERTION_INTERVAL].
    private val _insertionInterval = MutableStateFlow(
        prefs.getInt(KEY_INS_INTERVAL, DEFAULT_INSERTION_INTERVAL).coerceIn(IntervalLogic.MIN, IntervalLogic.MAX)
    )
    val insertionInterval: StateFlow<Int> = _insertionInterval.asStateFlow()

    /** Intervalo pendente nas prefs (0..10, 0 = nada pendente). */
    fun getInsertionIntervalPending(): Int = prefs.getInt(KEY_INS_INTERVAL_PENDING, 0)
    fun setInsertionIntervalPending(value: Int) { prefs.edit().putInt(KEY_INS_INTERVAL_PENDING, value.coerceIn(0, IntervalLogic.MAX)).apply() }

    /**
     * Pausa da programação (botão Play/Pause). É persistida com o instante
     * ([KEY_PROGRAMMING_PAUSED_AT], 0 = rodando). A decisão é do [PauseKeeper],
     * que recebe também a regra [pauseUntilPlay].
     */
    private var pauseUntilPlay = prefs.getBoolean(KEY_PAUSE_UNTIL_PLAY, false)

    private val _programmingPaused = MutableStateFlow(pausedNow())
    val programmingPaused: StateFlow<Boolean> = _programmingPaused.asStateFlow()

    // Mutar outros players ao reproduzir (padrão ligado).
    private val _muteExternal = MutableStateFlow(prefs.getBoolean(KEY_MUTE_EXTERNAL, true))
    val muteExternal: StateFlow<Boolean> = _muteExternal.asStateFlow()

    // Evento one-shot (SharedFlow, sem replay) pedindo o reinício do player:
    // só quem está coletando no momento recebe.
    private val _restartRequests = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val restartRequests: SharedFlow<Unit> = _restartRequests.asSharedFlow()

    private val gson = Gson()

    // Bloqueio de programação. Estado observável que inicializa da persistência,
    // sem depender da rede.
    private val _programmingLock = MutableStateFlow(readLock())
    val programmingLock: StateFlow<ProgrammingLock?> = _programmingLock.asStateFlow()

    // Fim do período de teste (ms epoch no device, 0 = não está em teste).
    // Persistido; limpo em reset.
    private val _trialEndsAtMs = MutableStateFlow(prefs.getLong(KEY_TRIAL_ENDS, 0L))
    val trialEndsAtMs: StateFlow<Long> = _trialEndsAtMs.asStateFlow()

    // Banner de billing local, persistido. null = sem banner.
    data class BillingBanner(val kind: String, val text: String, val button: String)
    private val _billingBanner = MutableStateFlow(readBillingBanner())
    val billingBanner: StateFlow<BillingBanner?> = _billingBanner.asStateFlow()

    // Nome exibido do cliente (vazio se não houver). Persistido.
    var clientName: String
        get() = prefs.getString(KEY_CLIENT_NAME, "") ?: ""
        set(value) { prefs.edit().putString(KEY_CLIENT_NAME, value).apply() }

    // Nome da playlist vinculada à programação (vazio se não houver).
    var playlistName: String
        get() = prefs.getString(KEY_PLAYLIST_NAME, "") ?: ""
        set(value) { prefs.edit().putString(KEY_PLAYLIST_NAME, value).apply() }

    var playlistMode: String
        get() = prefs.getString(KEY_PLAYLIST_MODE, "") ?: ""
        set(value) { prefs.edit().putString(KEY_PLAYLIST_MODE, value).apply() }

    var loadedPlaylistId: Long
        get() = prefs.getLong(KEY_LOADED_PLAYLIST_ID, 0L)
        set(value) { prefs.edit().putLong(KEY_LOADED_PLAYLIST_ID, value).apply() }

    // Site normalizado (com "/wp-json/gestor-audio/v1/").
    var baseUrl: String
        get() = prefs.getString(KEY_BASE_URL, "") ?: ""
        set(value) { prefs.edit().putString(KEY_BASE_URL, value).apply() }

    var scheduleId: Long
        get() = prefs.getLong(KEY_SCHEDULE_ID, 0L)
        set(value) { prefs.edit().putLong(KEY_SCHEDULE_ID, value).apply() }

    var scheduleVersion: Int
        get() = prefs.getInt(KEY_SCHEDULE_VERSION, 0)
        set(value) { prefs.edit().putInt(KEY_SCHEDULE_VERSION, value).apply() }

    /**
     * Intervalo de contato com o servidor, em segundos (padrão 300, limitado a 60..3600).
     */
    var heartbeatIntervalSec: Int
        get() = prefs.getInt(KEY_HEARTBEAT_SEC, SyncConstants.DEFAULT_HEARTBEAT_INTERVAL_SEC)
        set(value) { prefs.edit().putInt(KEY_HEARTBEAT_SEC, value.coerceIn(SyncConstants.MIN_HEARTBEAT_INTERVAL_SEC, SyncConstants.MAX_HEARTBEAT_INTERVAL_SEC)).apply() }

    /** Horário de funcionamento da estação (JSON). null = sem controle. */
    fun setOperatingHours(cfg: OperatingHoursConfig?) {
        prefs.edit().putString(KEY_HOURS, if (cfg == null) "" else gson.toJson(cfg)).apply()
    }

    /** Horário de funcionamento salvo (null se vazio ou inválido). */
    fun operatingHours(): OperatingHoursConfig? {
        val raw = prefs.getString(KEY_HOURS, "") ?: ""
        if (raw.isBlank()) return null
        return try { gson.fromJson(raw, OperatingHoursConfig::class.java) } catch (e: Exception) { null }
    }

    /**
     * Carimba a última sincronização (`last_sync`) e agenda a próxima
     * (`next_sync`) em agora + [heartbeatIntervalSec].
     */
    fun markSynced() {
        val now = System.currentTimeMillis()
        val next = heartbeatIntervalSec * 1000L + now
        prefs.edit().putLong(KEY_LAST_SYNC, now).putLong(KEY_NEXT_SYNC, next).apply()
        _lastSyncAt.value = now
        _nextSyncAt.value = next
    }

    // Limpa o estado ligado ao player/site atual: programação, sincronização,
    // volume, nomes, horários, intervalo, trial, banner e a faixa em reprodução.
    // baseUrl e o bloqueio de programação são mantidos.
    fun resetPlayerScopedState() {
        prefs.edit()
            .putLong(KEY_SCHEDULE_ID, 0)
            .putInt(KEY_SCHEDULE_VERSION, 0)
            .putLong(KEY_LAST_SYNC, 0)
            .putLong(KEY_NEXT_SYNC, 0)
            .putInt(KEY_VOLUME, 100)   // volume volta ao padrão
            .remove(KEY_CLIENT_NAME)
            .remove(KEY_PLAYLIST_NAME)
            .remove(KEY_PLAYLIST_MODE)
            .remove(KEY_LOADED_PLAYLIST_ID)
            .remove(KEY_HOURS)
            .remove(KEY_INS_INTERVAL)
            .remove(KEY_INS_INTERVAL_PENDING)
            .remove(KEY_TRIAL_ENDS)
            .remove(KEY_BANNER_KIND)
            .remove(KEY_BANNER_TEXT)
            .remove(KEY_BANNER_BUTTON)
            .apply()
        _trialEndsAtMs.value = 0L
        _billingBanner.value = null
        _insertionInterval.value = DEFAULT_INSERTION_INTERVAL
        _lastSyncAt.value = 0L
        _nextSyncAt.value = 0L
        _volumePercent.value = 100
        nowPlaying = null
    }

    // Faixa em reprodução; só em memória (não persistida).
    @Volatile
    var nowPlaying: NowPlayingInfo? = null

    // Volume geral (0..100), persistido.
    fun setVolumePercent(value: Int) {
        val clamped = value.coerceIn(0, 100)
        prefs.edit().putInt(KEY_VOLUME, clamped).apply()
        _volumePercent.value = clamped
    }

    // Volume da camada de música do usuário (0..100), persistido.
    fun setUserMusicPercent(value: Int) {
        val clamped = value.coerceIn(0, 100)
        prefs.edit().putInt(KEY_USER_MUSIC, clamped).apply()
        _userMusicPercent.value = clamped
    }

    // Volume da camada de anúncios do usuário (0..100), persistido.
    fun setUserAdsPercent(value: Int) {
        val clamped = value.coerceIn(0, 100)
        prefs.edit().putInt(KEY_USER_ADS, clamped).apply()
        _userAdsPercent.value = clamped
    }

    // Intervalo de inserção de anúncios (1..10), persistido.
    fun setInsertionInterval(value: Int) {
        val clamped = value.coerceIn(IntervalLogic.MIN, IntervalLogic.MAX)
        prefs.edit().putInt(KEY_INS_INTERVAL, clamped).apply()
        _insertionInterval.value = clamped
    }

    // ============ Pausa da programação ============

    /**
     * Consulta o [PauseKeeper] com o instante salvo da pausa, o horário atual e
     * a regra [pauseUntilPlay].
     */
    private fun pausedNow(): Boolean = PauseKeeper.isStillPaused(
        pausedAtMs = prefs.getLong(KEY_PROGRAMMING_PAUSED_AT, 0L),
        nowMs = System.currentTimeMillis(),
        untilPlay = pauseUntilPlay
    )

    /** Pausa/retoma a programação. */
    fun setProgrammingPaused(paused: Boolean) {
        // Carimba o momento da pausa (0 = retomado).
        val at = if (paused) System.currentTimeMillis() else 0L
        prefs.edit().putLong(KEY_PROGRAMMING_PAUSED_AT, at).apply()
        _programmingPaused.value = paused
    }

    /** Liga/desliga a regra "retome ao dar play". Muda → reavalia a pausa. */
    fun setPauseUntilPlay(untilPlay: Boolean) {
        if (untilPlay == pauseUntilPlay) return
        pauseUntilPlay = untilPlay
        prefs.edit().putBoolean(KEY_PAUSE_UNTIL_PLAY, untilPlay).apply()
        refreshPause()
    }

    /**
     * Reavalia a pausa com o estado atual e só atualiza o Flow se mudou.
     */
    fun refreshPause() {
        val now = pausedNow()
        if (now != _programmingPaused.value) _programmingPaused.value = now
    }

    fun setMuteExternal(on: Boolean) {
        prefs.edit().putBoolean(KEY_MUTE_EXTERNAL, on).apply()
        _muteExternal.value = on
    }

    /** Se o pedido de acesso para mutar já foi feito nesta instalação (não re-pedir). */
    var muteAccessPrompted: Boolean
        get() = prefs.getBoolean(KEY_MUTE_PROMPTED, false)
        set(v) { prefs.edit().putBoolean(KEY_MUTE_PROMPTED, v).apply() }

    fun requestPlayerRestart() { _restartRequests.tryEmit(Unit) }

    private fun readLock(): ProgrammingLock? {
        val reason = prefs.getString(KEY_LOCK_REASON, null) ?: return null
        return ProgrammingLock(
            reason,
            prefs.getString(KEY_LOCK_TITLE, null) ?: "",
            prefs.getString(KEY_LOCK_MESSAGE, null) ?: "",
            prefs.getInt(KEY_LOCK_DAYS, 0)
        )
    }

    fun setProgrammingLock(lock: ProgrammingLock?): Boolean {
        if (lock == _programmingLock.value) return false
        prefs.edit().apply {
            if (lock == null) {
                remove(KEY_LOCK_REASON); remove(KEY_LOCK_TITLE)
                remove(KEY_LOCK_MESSAGE); remove(KEY_LOCK_DAYS)
            } else {
                putString(KEY_LOCK_REASON, lock.reason)
                putString(KEY_LOCK_TITLE, lock.title)
                putString(KEY_LOCK_MESSAGE, lock.message)
                putInt(KEY_LOCK_DAYS, lock.daysOverdue)
            }
        }.apply()
        _programmingLock.value = lock
        return true
    }

    /**
     * Estado do trial: segundos restantes → data LOCAL de expiração = agora +
     * segundos×1000. null/≤0 = não está em teste (e limpa o estado). Persiste.
     */
    fun setTrialSecondsLeft(secondsLeft: Long?) {
        val endsAt = if (secondsLeft != null && secondsLeft > 0L) System.currentTimeMillis() + secondsLeft * 1000L else 0L
        if (endsAt == 0L && _trialEndsAtMs.value == 0L) return
        prefs.edit().apply {
            if (endsAt == 0L) remove(KEY_TRIAL_ENDS) else putLong(KEY_TRIAL_ENDS, endsAt)
        }.apply()
        _trialEndsAtMs.value = endsAt
    }

    private fun readBillingBanner(): BillingBanner? {
        val text = prefs.getString(KEY_BANNER_TEXT, null).orEmpty()
        val button = prefs.getString(KEY_BANNER_BUTTON, null).orEmpty()
        return if (text.isBlank()) null
        else BillingBanner(prefs.getString(KEY_BANNER_KIND, null).orEmpty(), text, button)
    }

    fun setBillingBanner(b: BillingBanner?) {
        val clean = b?.takeIf { it.text.isNotBlank() }
        if (clean == _billingBanner.value) return
        prefs.edit().apply {
            if (clean == null) { remove(KEY_BANNER_KIND); remove(KEY_BANNER_TEXT); remove(KEY_BANNER_BUTTON) }
            else { putString(KEY_BANNER_KIND, clean.kind); putString(KEY_BANNER_TEXT, clean.text)
                putString(KEY_BANNER_BUTTON, clean.button) }
        }.apply()
        _billingBanner.value = clean
    }

    /**
     * Site salvo para exibição: o [baseUrl] sem o trecho a partir de `/wp-json/`
     * (o próprio [baseUrl] se ele não contiver esse trecho).
     */
    fun siteUrlForDisplay(): String = baseUrl.substringBefore("/wp-json/")

    companion object {
        const val PREFS_NAME = "gestor_audio_settings"
        private const val KEY_LAST_SYNC = "last_sync"
        private const val KEY_NEXT_SYNC = "next_sync"
        private const val KEY_VOLUME = "volume_percent"
        private const val KEY_USER_MUSIC = "user_music_percent"
        private const val KEY_USER_ADS = "user_ads_percent"
        private const val KEY_INS_INTERVAL = "insertion_interval"
        private const val KEY_INS_INTERVAL_PENDING = "insertion_interval_pending"
        const val DEFAULT_INSERTION_INTERVAL = 3
        const val KEY_PROGRAMMING_PAUSED_AT = "programming_paused_at"
        const val KEY_PAUSE_UNTIL_PLAY = "pause_until_play"
        private const val KEY_CLIENT_NAME = "client_name"
        private const val KEY_PLAYLIST_NAME = "playlist_name"
        private const val KEY_PLAYLIST_MODE = "playlist_mode"
        private const val KEY_LOADED_PLAYLIST_ID = "loaded_playlist_id"
        private const val KEY_MUTE_EXTERNAL = "mute_external"
        private const val KEY_MUTE_PROMPTED = "mute_access_prompted"
        private const val KEY_BASE_URL = "base_url"
        private const val KEY_SCHEDULE_ID = "schedule_id"
        private const val KEY_SCHEDULE_VERSION = "schedule_version"
        private const val KEY_HEARTBEAT_SEC = "heartbeat_interval_sec"
        private const val KEY_HOURS = "operating_hours"
        private const val KEY_LOCK_REASON = "prog_lock_reason"
        private const val KEY_LOCK_TITLE = "prog_lock_title"
        private const val KEY_LOCK_MESSAGE = "prog_lock_message"
        private const val KEY_LOCK_DAYS = "prog_lock_days"
        private const val KEY_BANNER_KIND = "billing_banner_kind"
        private const val KEY_BANNER_TEXT = "billing_banner_text"
        private const val KEY_BANNER_BUTTON = "billing_banner_button"
        private const val KEY_TRIAL_ENDS = "trial_ends_at_ms"

        // Rota padrão da API plana do plugin (wp-json/gestor-audio/v1/).
        const val DEFAULT_API_PATH = "/wp-json/gestor-audio/v1/"

        // Site padrão.
        const val DEFAULT_SITE_URL = "https://audio-site.example/"

        /**
         * Normaliza o site informado (host, com/sem esquema, com/sem /wp-json/)
         * para a raiz "https://host/wp-json/gestor-audio/v1/".
         *
         * [allowCleartext]: debug aceita http para site local; sem ele, só https
         * é aceito (senão devolve null).
         */
        fun normalizeBaseUrl(input: String, allowCleartext: Boolean = BuildConfig.DEBUG): String? {
            var s = input.trim()
            if (s.isEmpty()) return null
            // Sem esquema: assume https.
            if (!s.contains("://")) s = "https://$s"
            val withApi = if (s.contains("/wp-json/")) {
                if (s.endsWith("/")) s else "$s/"
            } else {
                "${s.trimEnd('/')}$DEFAULT_API_PATH"
            }
            val url = withApi.toHttpUrlOrNull() ?: return null
            // Sem cleartext: rejeita o que não for https (retorno null).
            if (!allowCleartext && !url.isHttps) return null
            return url.toString()
        }
    }
}
