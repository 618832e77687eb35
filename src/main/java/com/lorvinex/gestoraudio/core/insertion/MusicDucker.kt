package com.lorvinex.gestoraudio.core.insertion

/**
 * Orquesta el **ducking** del canal de música mientras suena una inserción:
 * baja el volumen para un propietario y lo restaura al terminar
 * (o al cancelar / fallar).
 *
 * Se desacopla vía una interfaz fina para que la orquestación se pruebe sin
 * Android.
 */
interface MusicDucker {
    /** `true` si actualmente hay algún propietario reteniendo volumen bajado. */
    val isDucked: Boolean

    /** Baja la música para [owner] sin informar del resultado. */
    fun duck(owner: String)

    /**
     * Baja la música para [owner] e informa si el volumen quedó bajado.
     * Por defecto llama a [duck] y devuelve `true`.
     */
    fun tryDuck(owner: String): Boolean = run { duck(owner); true }

    /** Restaura el volumen retenido por [owner]. */
    fun restore(owner: String)

    /** Restaura el volumen de TODOS los propietarios. */
    fun restoreAll()
}
