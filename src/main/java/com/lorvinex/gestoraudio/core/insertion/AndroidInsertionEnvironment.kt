package com.lorvinex.gestoraudio.core.insertion

import com.lorvinex.gestoraudio.core.schedule.OperatingHours
import com.lorvinex.gestoraudio.core.security.AuthManager
import com.lorvinex.gestoraudio.core.settings.SettingsStore

/**
 * [InsertionEnvironment] real do Android: login feito e loja aberta segundo
 * a horaria da configuracao. E uma implementacao fina, so de cola, sem regra
 * propria — a regra segue no [SettingsStore] e no [OperatingHours].
 *
 * O relogio usado e o relogio vivo do aparelho (`System.currentTimeMillis()`).
 */
class AndroidInsertionEnvironment(
    private val authManager: AuthManager,
    private val settings: SettingsStore,
) : InsertionEnvironment {
    override val isAuthenticated get() = authManager.isAuthenticated()

    /**
     * Recomputed on every read, so a change to the configured hours takes effect without
     * rebuilding this object.
     */
    override val isOpenNow
        get() = OperatingHours.isOpen(settings.operatingHours())

    /**
     * Wall-clock time, so a change to the device clock moves this value. It is not monotonic.
     */
    override fun nowMs(): Long = System.currentTimeMillis()
}
