/*
 * Keeps the active volume and fade configuration in a StateFlow, seeded from SharedPreferences
 * when the store is built. Remote input goes through applyRemote, which hands it with the current
 * config to AudioVolumeConfigParser and maps the parser's result to an Outcome. Only a valid,
 * different config is persisted and then published. A rejection writes only its time and reason,
 * so the volumes already in force stay. diagnostics reads those records back next to the live
 * config.
 */
package com.lorvinex.gestoraudio.core.playback.volume

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class AudioVolumeStore @Inject constructor(@ApplicationContext context: Context) {

    private val prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE)
    /**
     * Initialized after prefs because load reads it during construction; any failure inside load
     * yields the default AudioVolumeConfig.
     */
    private val _config = MutableStateFlow(load())
    val config: StateFlow<AudioVolumeConfig> = _config.asStateFlow()

    /**
     * Absent and Unchanged write nothing; Rejected leaves config untouched.
     */
    sealed class Outcome {
        /** Volumes validados foram persistidos e publicados. */
        data class Applied(val config: AudioVolumeConfig) : Outcome()

        /** A config é válida mas idêntica à já vigente (sem regravação). */
        object Unchanged : Outcome()

        /** Inválida → config anterior preservada; a rejeição é registrada. */
        data class Rejected(val errors: List<String>) : Outcome()

        /** Config ausente → nada mudou. */
        object Absent : Outcome()
    }

    /** Nunca lança por exceção comum; rejeição nunca zera volumes. */
    @Synchronized
    fun applyRemote(raw: Any?): Outcome {
        return try {
            val result = AudioVolumeConfigParser.parse(raw, _config.value)
            when (result) {
                is AudioVolumeConfigParser.Result.Absent -> Outcome.Absent
                is AudioVolumeConfigParser.Result.Rejected -> {
                    // Touches only the rejection keys, never the volume keys; the reasons are
                    // joined with "; " and cut to 200 characters.
                    prefs.edit()
                        .putLong(KEY_REJECTED_AT, System.currentTimeMillis())
                        .putString(KEY_REJECT_REASON, result.errors.joinToString("; ").take(200))
                        .commit()
                    Outcome.Rejected(result.errors)
                }
                is AudioVolumeConfigParser.Result.Valid -> {
                    // An equal config skips persist, so changed_at keeps the time of the last real
                    // change.
                    if (result.config == _config.value) {
                        Outcome.Unchanged
                    } else {
                        // Writing before publishing means an exception from persist reaches the
                        // catch, leaving the flow at the old value and returning Rejected.
                        persist(result.config)
                        _config.value = result.config
                        Outcome.Applied(result.config)
                    }
                }
            }
        } catch (e: Exception) {
            // Qualquer exceção: config remota ignorada, anterior preservada.
            Outcome.Rejected(listOf("falha ao aplicar: ${e.message}"))
        }
    }

    data class Diagnostics(
        val config: AudioVolumeConfig,
        val lastChangedAt: Long,
        val lastRejectedAt: Long,
        val lastRejectReason: String,
    )

    /**
     * Each read is guarded, so missing or unreadable timestamps come back as 0 and a missing
     * reason as an empty string.
     */
    fun diagnostics(): Diagnostics = Diagnostics(
        config = _config.value,
        lastChangedAt = safeLong(KEY_CHANGED_AT),
        lastRejectedAt = safeLong(KEY_REJECTED_AT),
        lastRejectReason = try {
            prefs.getString(KEY_REJECT_REASON, "") ?: ""
        } catch (_: Exception) {
            ""
        },
    )

    private fun persist(c: AudioVolumeConfig) {
        // All five volumes, the fade wire string and changed_at go in one commit; load maps the
        // wire back through FadeMode.fromWire.
        prefs.edit()
            .putInt(KEY_MUSIC, c.musicVolume)
            .putInt(KEY_INSERTION, c.insertionVolume)
            .putInt(KEY_JINGLE, c.jingleVolume)
            .putInt(KEY_SPECIAL, c.specialVolume)
            .putInt(KEY_DUCK, c.duckVolume)
            .putString(KEY_FADE, c.fadeMode.wire)
            .putLong(KEY_CHANGED_AT, System.currentTimeMillis())
            .commit()
    }

    private fun load(): AudioVolumeConfig = try {
        fun valid(key: String, def: Int): Int = try {
            val v = prefs.getInt(key, def)
            // Falls back per field: a stored value outside the limits, or a wrong stored type,
            // yields that field's default without affecting the others.
            if (AudioVolumeLimits.isValidPercent(v)) v else def
        } catch (_: Exception) { def }
        // A missing or unknown wire gives null, which becomes DEFAULT_FADE below.
        val fade = FadeMode.fromWire(try { prefs.getString(KEY_FADE, null) } catch (_: Exception) { null })
        AudioVolumeConfig(
            musicVolume = valid(KEY_MUSIC, AudioVolumeLimits.DEFAULT_MUSIC),
            insertionVolume = valid(KEY_INSERTION, AudioVolumeLimits.DEFAULT_INSERTION),
            jingleVolume = valid(KEY_JINGLE, AudioVolumeLimits.DEFAULT_JINGLE),
            specialVolume = valid(KEY_SPECIAL, AudioVolumeLimits.DEFAULT_SPECIAL),
            duckVolume = valid(KEY_DUCK, AudioVolumeLimits.DEFAULT_DUCK),
            fadeMode = fade ?: AudioVolumeLimits.DEFAULT_FADE,
        )
    } catch (_: Exception) {
        // Preferências corrompidas → padrão seguro (nunca crashar por isso).
        AudioVolumeConfig()
    }

    private fun safeLong(key: String): Long = try { prefs.getLong(key, 0L) } catch (_: Exception) { 0L }

    private companion object {
        /**
         * Renaming the file or any key stops old entries from being read, so load would return
         * defaults.
         */
        const val FILE = "gestor_audio_volume"
        const val KEY_MUSIC = "music_volume"
        const val KEY_INSERTION = "insertion_volume"
        const val KEY_JINGLE = "jingle_volume"
        const val KEY_SPECIAL = "special_volume"
        const val KEY_DUCK = "duck_volume"
        const val KEY_FADE = "fade"
        const val KEY_CHANGED_AT = "changed_at"
        const val KEY_REJECTED_AT = "rejected_at"
        const val KEY_REJECT_REASON = "reject_reason"
    }
}
