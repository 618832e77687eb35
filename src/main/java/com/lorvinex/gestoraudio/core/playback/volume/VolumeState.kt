package com.lorvinex.gestoraudio.core.playback.volume

/**
 * Estados do [VolumeMixer] — máquina de estados do controlador único de volume.
 */
enum class VolumeState {
    /** Volume da faixa atual no nível-base (sem ducking). */
    NORMAL,

    /** Volume da música reduzido (duck de fim de faixa ou lease de inserção ativo). */
    DUCKING,

    /** Tocando uma faixa de categoria não-música no volume-base dela. */
    INSERTION,

    /** Restaurando o volume da música após o fim de uma transição/inserção. */
    RESTORING,
}
