package com.lorvinex.gestoraudio.core.insertion

import com.lorvinex.gestoraudio.core.playback.volume.InsertionLeasePort

/**
 * [MusicDucker] concreto respaldado por el [InsertionLeasePort] que expone
 * [VolumeControllerHolder], con registro de propietarios para soportar
 * inserciones manuales superpuestas/encoladas.
 *
 * Cada propietario (p. ej. un `sessionId` de playback manual) se baja una sola
 * vez con [tryDuck]/[duck] y se restaura una sola vez con [restore].
 * Reintentos del *mismo* propietario son idempotentes (no doble
 * restauración). [isDucked] indica si queda algún propietario activo.
 *
 * [restore] sobre un propietario desconocido/ya restaurado es no-op. Si no hay
 * controlador disponible, [tryDuck] devuelve false y las restauraciones solo
 * olvidan al propietario.
 */
class MixerMusicDucker(private val holder: VolumeControllerHolder) : MusicDucker {
    /**
     * Insertion order is kept, so restoreAll finishes owners in the order they were ducked.
     */
    private val owners = LinkedHashSet<String>()
    private val lock = Any()

    override val isDucked: Boolean get() = synchronized(lock) { owners.isNotEmpty() }

    override fun tryDuck(owner: String): Boolean {
        synchronized(lock) {
            // Idempotente: el mismo propietario no vuelve a bajar el volumen.
            if (owner in owners) return true
            val controller = holder.controller ?: return false
            val lowered = controller.startInsertionPlayback(owner)
            // Recorded only when the controller reports the volume lowered; a false result leaves
            // nothing for restore to undo.
            if (lowered) owners.add(owner)
            return lowered
        }
    }

    override fun duck(owner: String) {
        tryDuck(owner)
    }

    override fun restore(owner: String) {
        synchronized(lock) {
            // Solo restaura si este propietario es quien impuso el ducking.
            if (!owners.remove(owner)) return
            // The owner is forgotten even when no controller is available now, and nothing is
            // retried later.
            holder.controller?.finishInsertionPlayback(owner)
        }
    }

    /** Restaura cualquier volumen retenido por todos los propietarios. */
    override fun restoreAll() {
        synchronized(lock) {
            val controller = holder.controller
            // Iterates a copy and clears afterwards, so a missing controller still empties the
            // set.
            owners.toList().forEach { owner ->
                controller?.finishInsertionPlayback(owner)
            }
            owners.clear()
        }
    }
}
