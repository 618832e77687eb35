package com.lorvinex.gestoraudio.core.playback.volume

/**
 * Configuração de volume da rádio, com percentuais inteiros 0..100.
 *
 * É imutável e validada na construção: qualquer percentual fora de 0..100
 * lança [IllegalArgumentException].
 */
data class AudioVolumeConfig(
    val musicVolume: Int = AudioVolumeLimits.DEFAULT_MUSIC,
    val insertionVolume: Int = AudioVolumeLimits.DEFAULT_INSERTION,
    val jingleVolume: Int = AudioVolumeLimits.DEFAULT_JINGLE,
    val specialVolume: Int = AudioVolumeLimits.DEFAULT_SPECIAL,
    val duckVolume: Int = AudioVolumeLimits.DEFAULT_DUCK,
    val fadeMode: FadeMode = AudioVolumeLimits.DEFAULT_FADE,
) {
    /**
     * This runs on every construction, including copy(), so no instance holds a percent outside
     * 0..100. Because of that, the duck helpers below need no clamping. With the defaults,
     * min(min(25, 100), 15) gives a manual duck target of 15.
     */
    init {
        require(AudioVolumeLimits.isValidPercent(musicVolume)) { "music_volume fora de 0..100" }
        require(AudioVolumeLimits.isValidPercent(insertionVolume)) { "insertion_volume fora de 0..100" }
        require(AudioVolumeLimits.isValidPercent(jingleVolume)) { "jingle_volume fora de 0..100" }
        require(AudioVolumeLimits.isValidPercent(specialVolume)) { "special_volume fora de 0..100" }
        require(AudioVolumeLimits.isValidPercent(duckVolume)) { "duck_volume fora de 0..100" }
    }

    /** Percentual configurado para a categoria de conteúdo. */
    fun percentFor(category: ContentCategory): Int = when (category) {
        // With no else branch, adding a ContentCategory breaks compilation until the new category
        // gets a volume here.
        ContentCategory.MUSIC -> musicVolume
        ContentCategory.INSERTION -> insertionVolume
        ContentCategory.JINGLE -> jingleVolume
        ContentCategory.SPECIAL -> specialVolume
    }

    /**
     * Alvo de ducking efetivo: nunca acima do volume da música, para que o
     * ducking nunca abra a música.
     */
    fun effectiveDuckPercent(): Int = minOf(duckVolume, musicVolume)

    /**
     * Alvo do ducking manual no deck MUSIC: o ducking efetivo limitado a
     * [AudioVolumeLimits.MANUAL_DUCK_MAX].
     */
    fun effectiveLeaseDuckPercent(): Int =
        minOf(effectiveDuckPercent(), AudioVolumeLimits.MANUAL_DUCK_MAX)
}
