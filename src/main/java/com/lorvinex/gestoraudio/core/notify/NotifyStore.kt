package com.lorvinex.gestoraudio.core.notify

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Estado local mínimo do motor de notificações: cursor do feed por owner,
 * one-shots do dia e guarda da sobreposição de playlist. O cursor só vale para
 * o owner que o salvou.
 */
@Singleton
class NotifyStore @Inject constructor(@ApplicationContext context: Context) {

    private val prefs = context.getSharedPreferences("gestor_audio_notify", Context.MODE_PRIVATE)

    /** Cursor do feed; 0 quando o owner salvo é outro ou nada foi salvo. */
    fun feedCursor(owner: String): Long {
        // Owner and cursor are read together, so a cursor saved by another owner reads as 0 and
        // that owner's feed starts over.
        return if (prefs.getString(KEY_OWNER, "") == owner) prefs.getLong(KEY_CURSOR, 0L) else 0L
    }

    fun saveFeedCursor(owner: String, id: Long) {
        // Owner and cursor go in one edit, so neither is stored without the other.
        prefs.edit().putString(KEY_OWNER, owner).putLong(KEY_CURSOR, id).apply()
    }

    /**
     * Empty until first set; it holds the day key of the last one-shot.
     */
    var lastStoreOpenDay: String
        get() = prefs.getString(KEY_OPEN_DAY, "") ?: ""
        set(v) { prefs.edit().putString(KEY_OPEN_DAY, v).apply() }

    var lastChangePromptDay: String
        get() = prefs.getString(KEY_PROMPT_DAY, "") ?: ""
        set(v) { prefs.edit().putString(KEY_PROMPT_DAY, v).apply() }

    /** Estado persistido do override; null sem dia ou sem playlist anterior. */
    fun playlistOverride(): DailyPlaylistOverride.State? {
        val day = prefs.getString(KEY_OVR_DAY, "") ?: ""
        val prev = prefs.getLong(KEY_OVR_PREV, 0L)
        // A stored 0 is also the value when the key is missing, so prev must be positive to count
        // as a playlist to restore.
        return if (day.isNotBlank() && prev > 0L) DailyPlaylistOverride.State(day, prev) else null
    }

    fun savePlaylistOverride(state: DailyPlaylistOverride.State?) {
        prefs.edit().apply {
            // Null removes both keys, so playlistOverride() returns null afterwards.
            if (state == null) {
                remove(KEY_OVR_DAY); remove(KEY_OVR_PREV)
            } else {
                putString(KEY_OVR_DAY, state.dayKey); putLong(KEY_OVR_PREV, state.previousPlaylistId)
            }
        }.apply()
    }

    /** Apaga todo o estado local. */
    fun clear() = prefs.edit().clear().apply()

    private companion object {
        const val KEY_OWNER = "owner"
        const val KEY_CURSOR = "feed_cursor"
        const val KEY_OPEN_DAY = "open_day"
        const val KEY_PROMPT_DAY = "prompt_day"
        const val KEY_OVR_DAY = "ovr_day"
        const val KEY_OVR_PREV = "ovr_prev"
    }
}
