package com.lorvinex.gestoraudio.core.playback.volume

/**
 * Mixer único que centraliza os motivos de alteração de volume do player: volume-base por
 * categoria, duck de fim de faixa, lease de inserção, volumes mestre/usuário e recuperação.
 *
 * Leitura **tick-driven**: [tick] avança a rampa e roda os watchdogs no mesmo passo, e o
 * nível exposto é sempre lido sob o mesmo lock.
 *
 * Modelo de volume: `efetivo = percentualCategoria × volumeMestre × volumeUsuárioCategoria`,
 * clamp em `[0, 1]`. As rampas dependem do tempo decorrido, não do número de ticks.
 *
 * Responsabilidades:
 * - derivar o volume alvo por categoria;
 * - rampas com duração conforme [AudioVolumeConfig.fadeMode];
 * - negociar **um** lease de inserção por vez ([acquireInsertionLease]/[releaseInsertionLease]);
 * - restaurar a música quando um lease ou um duck de fim de faixa fica preso (watchdogs);
 * - recuperar para estado seguro (volume de música) sem travar em silêncio.
 */
class VolumeMixer(
    private var config: AudioVolumeConfig = AudioVolumeConfig(),
    masterPercent: Int = 100,
    userMusicPercent: Int = 100,
    userAdsPercent: Int = 100,
) {

    private val lock = Any()

    private var master: Int = masterPercent.coerceIn(0, 100)
    // Percentuais do usuário no nível da categoria, multiplicados junto do percentual base
    // (efetivo = mestre × percentualCategoria × volumeUsuárioCategoria).
    private var userMusic: Int = userMusicPercent.coerceIn(0, 100)
    private var userAds: Int = userAdsPercent.coerceIn(0, 100)

    private var category: ContentCategory = ContentCategory.MUSIC
    private var state: VolumeState = VolumeState.NORMAL
    private var tailSince: Long = -1L          // watchdog: início do duck de fim de faixa (-1 = inativo)

    // Lease (inserção)
    private var leaseToken: String? = null
    private var leaseSince: Long = 0L

    // Nível atual da saída.
    private var level: Float = baseTarget()

    // Rampa de volume (rampFrom → rampTo em [rampDur] ms a partir de [rampStart]); level==rampFrom quando parada.
    private var rampFrom: Float = level
    private var rampTo: Float = level
    private var rampStart: Long = 0L
    private var rampDur: Long = 0L

    // Eventos diagnósticos acumulados (drenados para a timeline).
    private val pendingEvents = mutableListOf<String>()

    // --- Reconciliação (tick-driven) ---------------------------------------

    /** Avança a rampa e roda os watchdogs. Chamar a cada tick. Retorna o nível atual. */
    fun tick(now: Long): Float = locked {
        // Ramp completion must be folded in before the RESTORING check below, because that check
        // reads rampDur == 0 as "restore finished".
        level = levelAt(now)
        if (rampDur > 0L && now - rampStart >= rampDur) {
            level = rampTo
            rampFrom = rampTo
            rampDur = 0L
        }
        // Restauração concluída: volta a NORMAL.
        if (state == VolumeState.RESTORING && rampDur == 0L) {
            state = VolumeState.NORMAL
        }
        // The watchdogs run after the ramp is settled, so a restore ramp they start begins from
        // the current level.
        watchdogs(now)
        level = clamp(level)
        level
    }

    /** Há rampa ativa? */
    fun isRamping(): Boolean = locked { rampDur > 0L }

    fun state(): VolumeState = locked { state }
    fun fadeMs(): Long = locked { config.fadeMode.durationMs }

    /** Volume efetivo (não-mutante) para uma categoria com a config atual. */
    fun volumeFor(cat: ContentCategory): Float = locked {
        // This is the same product as baseTarget, but for any category. For example, category 80,
        // master 50 and user 100 give 0.4.
        clamp(pct(config.percentFor(cat)) * pct(master) * userScale(cat))
    }

    fun snapshot(now: Long): VolumeSnapshot = locked {
        VolumeSnapshot(
            state = state,
            category = category,
            level = clamp(levelAt(now)),
            target = targetNow(),
            ramping = rampDur > 0L,
            leaseActive = leaseToken != null,
            config = config,
            masterPercent = master,
        )
    }

    /** Drena os eventos diagnósticos acumulados (para a timeline). */
    fun drainEvents(): List<String> = locked {
        if (pendingEvents.isEmpty()) return@locked emptyList()
        val out = pendingEvents.toList()
        pendingEvents.clear()
        out
    }

    // --- Transições de fase ------------------------------------------------

    /** Uma faixa da categoria [cat] começou no instante [now]. */
    fun onTrackStarted(cat: ContentCategory, now: Long) = locked {
        val previous = category
        category = cat
        // A new track disarms the tail watchdog.
        tailSince = -1L
        val fade = config.fadeMode.durationMs
        when {
            // An active lease takes priority over the new track's category and keeps it ducked.
            leaseToken != null -> {
                state = VolumeState.DUCKING
                startRamp(duckTarget(), fade, now)
            }
            cat == ContentCategory.MUSIC -> {
                // Música após música sem duck ativo: rampa direta para a base. Caso contrário
                // restaura (rampa) para a base de volume da música.
                val plainMusic = previous == ContentCategory.MUSIC &&
                    state != VolumeState.DUCKING
                if (plainMusic) {
                    state = VolumeState.NORMAL
                    startRamp(baseTarget(), fade, now)
                } else {
                    // Parte do menor entre o nível atual e o nível de duck, rampando até a base.
                    val from = minOf(levelAt(now), duckTarget())
                    snap(from)
                    state = VolumeState.RESTORING
                    startRamp(baseTarget(), fade, now)
                    // startRamp snaps when the fade is zero or the level is already at target, so
                    // no ramp would end RESTORING; it is set to NORMAL here instead.
                    if (rampDur == 0L) state = VolumeState.NORMAL
                }
            }
            else -> {
                // Inserção (categoria não-música): rampa para a base da categoria.
                state = VolumeState.INSERTION
                startRamp(baseTarget(), fade, now)
            }
        }
    }

    /** Aproximação do fim da faixa: tenta abrir o duck de fim de faixa no instante [now].
     * Retorna `true` se o duck foi aplicado (música predecessora). */
    fun onTailApproaching(next: ContentCategory, availableMs: Long, now: Long): Boolean = locked {
        val fade = config.fadeMode.durationMs
        val cur = levelAt(now)
        val canDuck = fade > 0L &&
            state == VolumeState.NORMAL && category == ContentCategory.MUSIC &&
            next != ContentCategory.MUSIC && leaseToken == null &&
            // O duck nunca sobe o nível: se o nível atual já está no duck ou abaixo, não abre.
            duckTarget() < cur - EPS
        if (canDuck) {
            state = VolumeState.DUCKING
            tailSince = now
            // The duck length is capped by the time left in the track. A negative availableMs
            // counts as 0 and snaps straight to the duck level.
            startRamp(duckTarget(), minOf(fade, availableMs.coerceAtLeast(0L)), now)
            true
        } else false
    }

    /** Cancela o duck de fim de faixa (ex.: a troca prometida não veio). */
    fun onTailCancelled(now: Long) = locked {
        // Ignored while a lease is active, because that duck belongs to the lease.
        if (state == VolumeState.DUCKING && leaseToken == null) {
            tailSince = -1L
            state = VolumeState.RESTORING
            startRamp(baseTarget(), config.fadeMode.durationMs, now)
            if (rampDur == 0L) state = VolumeState.NORMAL
        }
    }

    /** Tenta obter o lease de inserção. Só pode quando não há outro lease ativo e a fase
     * permite (estado normal/restauração). */
    fun acquireInsertionLease(token: String, now: Long): LeaseResult = locked {
        // A tail duck (DUCKING) or a playing insertion (INSERTION) refuses the lease and logs an
        // event.
        val free = leaseToken == null &&
            (state == VolumeState.NORMAL || state == VolumeState.RESTORING)
        if (!free) {
            pendingEvents += "Inserção recusada (volume ocupado: ${state.name}, lease=${leaseToken ?: "-"})."
            return@locked LeaseResult.BUSY
        }
        // The token must be set before startRamp, because duckTarget picks the lease percentage
        // only while leaseToken is non-null.
        leaseToken = token
        leaseSince = now
        state = VolumeState.DUCKING
        startRamp(duckTarget(), config.fadeMode.durationMs, now)
        LeaseResult.GRANTED
    }

    /** Libera o lease (inserção terminou). Restaura a base de volume. */
    fun releaseInsertionLease(token: String, now: Long): Boolean = locked {
        // A stale or mismatched token changes nothing. This covers a release that arrives after
        // the watchdog already expired the lease.
        if (leaseToken == null || leaseToken != token) return@locked false
        leaseToken = null
        state = VolumeState.RESTORING
        startRamp(baseTarget(), config.fadeMode.durationMs, now)
        if (rampDur == 0L) state = VolumeState.NORMAL
        true
    }

    // --- Configuração ------------------------------------------------------

    /** Aplica uma nova config. Refaz a rampa para o novo alvo sem salto. */
    fun updateConfig(newConfig: AudioVolumeConfig, now: Long) = locked {
        config = newConfig
        retarget(now)
    }

    /** Volume mestre — rampa curta. */
    fun updateMaster(percent: Int, now: Long) = locked {
        master = percent.coerceIn(0, 100)
        retarget(now)
    }

    /** Percentuais do volume do usuário (música/propagandas) — rampa curta. */
    fun updateUserVolumes(musicPercent: Int, adsPercent: Int, now: Long) = locked {
        userMusic = musicPercent.coerceIn(0, 100)
        userAds = adsPercent.coerceIn(0, 100)
        retarget(now)
    }

    // --- Recuperação -------------------------------------------------------

    /** Estado seguro: libera o lease, desarma o duck de fim de faixa, volume-base, estado NORMAL. */
    fun recoverToSafeState(now: Long, reason: String = "") = locked {
        leaseToken = null
        tailSince = -1L
        // Recovery goes straight to NORMAL and always ramps over SETTLE_MS, even when the fade
        // mode is OFF.
        state = VolumeState.NORMAL
        startRamp(baseTarget(), SETTLE_MS, now)
        pendingEvents += "Volume recuperado para estado seguro" +
            if (reason.isEmpty()) "." else ": $reason."
    }

    // --- Internos ----------------------------------------------------------

    /** Reancora uma rampa até o alvo do estado atual (após mudança de config/volumes). */
    private fun retarget(now: Long) {
        // Config or volume changes use the short SETTLE_MS ramp instead of the fade duration, and
        // apply instantly when fading is OFF.
        val dur = if (config.fadeMode == FadeMode.OFF) 0L else SETTLE_MS
        startRamp(targetNow(), dur, now)
    }

    /** Watchdogs tick-driven: lease expirado e duck de fim de faixa preso. */
    private fun watchdogs(now: Long) {
        val token = leaseToken
        if (token != null) {
            // The lease expires only when strictly more than MAX_LEASE_MS (600 000 ms) has passed
            // since it was acquired.
            if (now - leaseSince > MAX_LEASE_MS) {
                leaseToken = null
                state = VolumeState.RESTORING
                startRamp(baseTarget(), config.fadeMode.durationMs, now)
                if (rampDur == 0L) state = VolumeState.NORMAL
                pendingEvents += "Lease de inserção '$token' expirou (watchdog); música restaurada."
            }
        } else if (state == VolumeState.DUCKING && tailSince >= 0L &&
            now - tailSince > config.fadeMode.durationMs + MAX_TAIL_EXTRA_MS
        ) {
            tailSince = -1L
            state = VolumeState.RESTORING
            startRamp(baseTarget(), config.fadeMode.durationMs, now)
            if (rampDur == 0L) state = VolumeState.NORMAL
            pendingEvents += "Duck de fim de faixa preso (watchdog); música restaurada."
        }
    }

    private fun pct(p: Int): Float = p.coerceIn(0, 100) / 100f

    /** Multiplicador do percentual do usuário para a [cat]: volumeMúsica/volumePropagandas. */
    private fun userScale(cat: ContentCategory): Float =
        pct(if (cat == ContentCategory.MUSIC) userMusic else userAds)

    /** Volume-base para a categoria atual (sem duck/lease). Inclui o percentual do usuário da
     * categoria atual (música → volumeMúsica; propaganda → volumePropagandas). */
    private fun baseTarget(): Float =
        clamp(pct(config.percentFor(category)) * pct(master) * userScale(category))

    /** Nível de duck da música: percentual de duck do lease (se ativo) ou de fim de faixa,
     * multiplicado pelo mestre e pelo volume de música do usuário. */
    private fun duckTarget(): Float {
        val level = if (leaseToken != null) config.effectiveLeaseDuckPercent()
        else config.effectiveDuckPercent()
        // The duck level always uses the user's music percentage, whatever the current category.
        // For example, duck 20, master 50 and user 100 give 0.1.
        return clamp(pct(level) * pct(master) * pct(userMusic))
    }

    private fun targetNow(): Float =
        if (state == VolumeState.DUCKING) duckTarget() else baseTarget()

    /** Nível da rampa em [t] (dependente do tempo; independe do tamanho do tick). */
    private fun levelAt(t: Long): Float {
        if (rampDur <= 0L) return rampTo
        // A now earlier than rampStart is held at rampFrom instead of extrapolating backwards.
        val p = (t - rampStart).coerceAtLeast(0L)
        if (p >= rampDur) return rampTo
        return rampFrom + (rampTo - rampFrom) * (p.toFloat() / rampDur.toFloat())
    }

    /** Inicia uma rampa do nível atual até [to] em [dur] ms a partir de [now]; sem duração ou
     * já no alvo, aplica instantaneamente. */
    private fun startRamp(to: Float, dur: Long, now: Long) {
        // Each new ramp starts from the interpolated level at now, so retargeting mid-ramp never
        // jumps.
        val from = levelAt(now)
        if (dur <= 0L || kotlin.math.abs(from - to) < EPS) {
            snap(to)
        } else {
            rampFrom = from
            rampTo = to
            rampStart = now
            rampDur = dur
            level = from
        }
    }

    private fun snap(v: Float) {
        level = v
        rampFrom = v
        rampTo = v
        rampDur = 0L
    }

    /**
     * NaN maps to 0, so a bad product never produces a NaN output level.
     */
    private fun clamp(v: Float): Float =
        if (v.isNaN()) 0f else v.coerceIn(0f, 1f)

    /**
     * Public methods take the lock; the private helpers assume it is already held.
     */
    private fun <T> locked(block: () -> T): T = synchronized(lock) { block() }

    companion object {
        /** Watchdog de lease de inserção. */
        const val MAX_LEASE_MS: Long = 600_000L
        /** Margem do watchdog de duck de fim de faixa. */
        const val MAX_TAIL_EXTRA_MS: Long = 10_000L
        /** Duração das rampas curtas (retarget/recuperação). */
        const val SETTLE_MS: Long = 300L
        /** Tolerância para "já no alvo" (evita rampas degeneradas). */
        private const val EPS: Float = 0.0005f
    }
}
