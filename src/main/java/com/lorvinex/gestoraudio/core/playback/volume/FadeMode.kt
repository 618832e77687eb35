package com.lorvinex.gestoraudio.core.playback.volume

/**
 * wire is the stored string; changing it stops load() from recognising saved values.
 */
enum class FadeMode(val wire: String, val durationMs: Long) {
    OFF("off", 0L),
    FAST("fast", 600L),
    SOFT("soft", 1_500L);

    companion object {
        /** Mapeia o wire; valor ausente/inválido → null (caller usa padrão). */
        fun fromWire(value: String?): FadeMode? =
            values().firstOrNull { it.wire == value?.trim()?.lowercase() }
    }
}
