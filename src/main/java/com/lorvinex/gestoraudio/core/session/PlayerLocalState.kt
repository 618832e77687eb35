package com.lorvinex.gestoraudio.core.session

import com.lorvinex.gestoraudio.core.database.dao.LogDao
import com.lorvinex.gestoraudio.core.database.dao.PlayerDao
import com.lorvinex.gestoraudio.core.settings.SettingsStore
import com.lorvinex.gestoraudio.core.storage.AudioStorageManager
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class PlayerLocalState @Inject constructor(
    private val playerDao: PlayerDao,
    private val logDao: LogDao,
    private val storage: AudioStorageManager,
    private val settings: SettingsStore
) {

    /**
     * Borra el estado local del player: datos del player, logs, archivos
     * de audio en disco y el estado de settings ligado al player.
     */
    suspend fun wipe() {
        // Steps run in sequence; if one throws, the later stores are left as they were.
        playerDao.clearAll()
        logDao.clearAll()
        // An empty keep set leaves no audio file referenced, so every stored audio file is
        // deleted.
        storage.deleteOrphans(emptySet())
        settings.resetPlayerScopedState()
    }
}
