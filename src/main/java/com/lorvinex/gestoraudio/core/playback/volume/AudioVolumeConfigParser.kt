package com.lorvinex.gestoraudio.core.playback.volume

import kotlin.math.round

/**
 * Parser de `audio_settings`:
 *
 *  - AUSENTE (`null`) -> [Result.Absent] e o chamador usa o `AudioVolumeConfig` em vigor.
 *  - OBJETO (`Map`) -> valores válidos substituem os da base; valores inválidos geram
 *    [Result.Rejected] com um motivo por chave.
 *  - QUALQUER OUTRO FORMATO -> [Result.Rejected].
 */
object AudioVolumeConfigParser {
    const val KEY_MUSIC = "music_volume"
    const val KEY_INSERTION = "insertion_volume"
    const val KEY_JINGLE = "jingle_volume"
    const val KEY_SPECIAL = "special_volume"
    const val KEY_DUCK = "duck_volume"
    const val KEY_FADE = "fade"

    sealed class Result {
        /** Campo ausente: usar o config em vigor. */
        object Absent : Result()

        /** Objeto válido: campos ausentes mantêm o valor do config-base. */
        data class Valid(val config: AudioVolumeConfig) : Result()

        /** Formato inválido: [errors] nomeiam cada valor problemático. */
        data class Rejected(val errors: List<String>) : Result()
    }

    /**
     * [raw] é o conteúdo de `audio_settings` tal como veio do JSON. [base] é o
     * config em vigor: os campos ausentes mantêm os seus valores.
     */
    fun parse(raw: Any?, base: AudioVolumeConfig): Result {
        if (raw == null) return Result.Absent
        if (raw !is Map<*, *>) {
            return Result.Rejected(listOf("audio_settings não é um objeto"))
        }

        // Errors are collected across every key instead of stopping at the first, so Rejected
        // lists all the bad values at once.
        val errors = ArrayList<String>()
        // An invalid key returns the base value only so parsing can continue. That value is never
        // used, because any error leads to Rejected.
        val music = parsePercent(raw, errors, KEY_MUSIC, base.musicVolume)
        val insertion = parsePercent(raw, errors, KEY_INSERTION, base.insertionVolume)
        val jingle = parsePercent(raw, errors, KEY_JINGLE, base.jingleVolume)
        val special = parsePercent(raw, errors, KEY_SPECIAL, base.specialVolume)
        val duck = parsePercent(raw, errors, KEY_DUCK, base.duckVolume)

        var fade = base.fadeMode
        // A key that is present with a null value is an error, unlike a missing key, which keeps
        // the base value.
        if (raw.containsKey(KEY_FADE)) {
            val wire = raw[KEY_FADE] as? String
            val parsed = wire?.let { FadeMode.fromWire(it) }
            if (parsed == null) {
                errors.add("$KEY_FADE inválido: ${describe(raw[KEY_FADE])}")
            } else {
                fade = parsed
            }
        }

        // One bad value rejects the whole object, and nothing is partially merged into the base.
        if (errors.isNotEmpty()) return Result.Rejected(errors)

        // The require checks cannot fail here, because toPercent only yields 0..100 and the
        // fallbacks come from a base that was already validated.
        return Result.Valid(
            AudioVolumeConfig(
                musicVolume = music,
                insertionVolume = insertion,
                jingleVolume = jingle,
                specialVolume = special,
                duckVolume = duck,
                fadeMode = fade,
            ),
        )
    }

    private fun parsePercent(
        raw: Map<*, *>,
        errors: MutableList<String>,
        key: String,
        fallback: Int,
    ): Int {
        if (!raw.containsKey(key)) return fallback
        val parsed = toPercent(raw[key])
        if (parsed == null) {
            errors.add("$key inválido: ${describe(raw[key])}")
        }
        return parsed ?: fallback
    }

    /**
     * Aceita o percentual como `Number` ou string numérica cujo valor seja
     * inteiro, incluindo a forma com `.0` ("100.0"). Devolve null para fração
     * real, valor fora de `0..100`, não-numéricos e `NaN`/infinitos; nunca clampa.
     */
    fun toPercent(value: Any?): Int? {
        val number = when (value) {
            is Number -> value.toDouble()
            is String -> value.trim().toDoubleOrNull() ?: return null
            else -> return null
        }
        if (number.isNaN() || number.isInfinite()) return null
        // Fractions are rejected: 50.5 fails this check, while "100.0" passes because it equals
        // its rounded value.
        if (number != round(number)) return null
        // The range is checked on the Double before toInt, so 1e12 is rejected instead of
        // saturating to Int.MAX_VALUE.
        if (number < AudioVolumeLimits.MIN_PERCENT || number > AudioVolumeLimits.MAX_PERCENT) return null
        return number.toInt()
    }

    /** Texto do valor para mensagens de erro, cortado em 40 caracteres. */
    private fun describe(value: Any?): String {
        val text = (value ?: "null").toString()
        // A 45-character value becomes its first 40 characters plus "…".
        return if (text.length > 40) text.take(40) + "…" else text
    }
}
