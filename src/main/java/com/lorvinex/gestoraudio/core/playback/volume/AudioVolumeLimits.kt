package com.lorvinex.gestoraudio.core.playback.volume

/**
 * Limites e valores padrão do contrato de volume da rádio, centralizados para
 * que a validação, o parser e os defaults nunca divirjam.
 *
 * Valores são inteiros de percentual 0..100.
 */
object AudioVolumeLimits {
    const val MIN_PERCENT = 0
    const val MAX_PERCENT = 100

    const val DEFAULT_MUSIC = 100
    const val DEFAULT_INSERTION = 100
    const val DEFAULT_JINGLE = 100
    const val DEFAULT_SPECIAL = 100
    /**
     * Every default must stay within 0..100, or building a default AudioVolumeConfig throws.
     */
    const val DEFAULT_DUCK = 25
    val DEFAULT_FADE: FadeMode = FadeMode.SOFT

    /** Teto do ducking manual no deck MUSIC. */
    const val MANUAL_DUCK_MAX = 15

    /**
     * The range is inclusive at both ends, so 0 and 100 are valid.
     */
    fun isValidPercent(value: Int): Boolean = value in MIN_PERCENT..MAX_PERCENT
}
