package com.lorvinex.gestoraudio.core.insertion

/**
 * Calcula o volume efetivo a partir do volume-base e das causas ativas de ducking.
 * Não toca no player sozinho: entrega o valor ao [sink] que estiver conectado.
 *
 * Regras:
 *  - sem nenhuma causa ativa, devolve exatamente o volume-base;
 *  - com qualquer causa ativa, devolve baseVolume * duckFactor;
 *  - é idempotente: causas repetidas não acumulam.
 */
@Deprecated(
    "Não ligar ao ExoPlayer. O dono de player.volume é o PlaybackVolumeController; use MixerMusicDucker.",
)
internal class DuckingVolumeGate(
    private val baseVolume: () -> Float,
    private val duckFactor: Float = DEFAULT_DUCK_FACTOR,
) : MusicDucker {

    @Volatile
    var sink: ((Float) -> Unit)? = null

    private val lock = Any()
    private val owners = linkedSetOf<String>()
    override val isDucked: Boolean get() = synchronized(lock) { owners.isNotEmpty() }

    fun effectiveVolume(): Float = synchronized(lock) { computeLocked() }

    override fun duck(owner: String) {
        synchronized(lock) {
            // Only a new owner pushes, so repeating duck for the same owner changes nothing.
            if (owners.add(owner)) push()
        }
    }

    override fun restore(owner: String) {
        synchronized(lock) {
            if (owners.remove(owner)) push()
        }
    }

    override fun restoreAll() {
        synchronized(lock) {
            // Skips the push when nothing was ducked, so the sink gets no redundant value.
            if (owners.isNotEmpty()) {
                owners.clear()
                push()
            }
        }
    }

    /** Reenvia o volume efetivo ao [sink] depois de uma mudança do volume-base. */
    fun onBaseChanged() {
        synchronized(lock) { push() }
    }

    private fun computeLocked(): Float {
        // Both values are clamped to 0..1. With base 0.8 and the default factor, ducking gives
        // 0.2. A base of 1.5 counts as 1.
        val base = baseVolume().coerceIn(0f, 1f)
        return if (owners.isEmpty()) base else (base * duckFactor.coerceIn(0f, 1f))
    }

    private fun push() {
        // Runs while holding the lock, so the sink sees values in the order the changes happened.
        // A slow sink blocks other callers.
        sink?.invoke(computeLocked())
    }

    companion object {
        const val DEFAULT_DUCK_FACTOR = 0.25f
    }
}
