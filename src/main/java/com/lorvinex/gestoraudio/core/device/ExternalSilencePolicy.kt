package com.lorvinex.gestoraudio.core.device

/**
 * Decisión PURA (sin Android) de si la app debe silenciar el resto de apps.
 */
object ExternalSilencePolicy {
    enum class Mode { UNSUPPORTED, OFF, NEEDS_ACCESS, ACTIVE }

    /**
     * - UNSUPPORTED: la función no se admite en este equipo;
     * - OFF: el ajuste está desactivado;
     * - NEEDS_ACCESS: activado pero falta el permiso especial "No molestar";
     * - ACTIVE: activado y con permiso → se aplica el silencio.
     */
    fun mode(supported: Boolean, wanted: Boolean, hasAccess: Boolean): Mode = when {
        // The order matters: UNSUPPORTED wins over everything, and missing access is reported only
        // when the setting is on.
        !supported -> Mode.UNSUPPORTED
        !wanted -> Mode.OFF
        !hasAccess -> Mode.NEEDS_ACCESS
        else -> Mode.ACTIVE
    }
}
