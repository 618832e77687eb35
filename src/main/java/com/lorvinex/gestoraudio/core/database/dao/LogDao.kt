package com.lorvinex.gestoraudio.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.lorvinex.gestoraudio.core.database.entity.LogEntity

/**
 * Rows with a NULL playerUuid match neither `=` nor `!=` in SQL. They are never returned as
 * pending and never removed as another player's.
 */
@Dao
interface LogDao {
    /** Só devolve os eventos do player que está ativo agora. */
    @Query("SELECT * FROM player_logs WHERE playerUuid = :playerUuid ORDER BY timestamp ASC LIMIT 50")
    suspend fun getPendingLogs(playerUuid: String): List<LogEntity>

    @Query("DELETE FROM player_logs WHERE id IN (:logIds)")
    suspend fun deleteLogs(logIds: List<Long>)

    /** Descarta eventos de OUTROS players (histórico de um player trocado). */
    @Query("DELETE FROM player_logs WHERE playerUuid != :playerUuid")
    suspend fun deleteLogsOfOtherPlayers(playerUuid: String)

    @Insert
    suspend fun insertLog(log: LogEntity)

    @Query("DELETE FROM player_logs")
    suspend fun clearAll()

    /**
     * Apaga eventos já sincronizados fora dos 1000 mais recentes, para a tabela
     * não crescer sem limite.
     */
    @Query("DELETE FROM player_logs WHERE synced = 1 AND id NOT IN (SELECT id FROM player_logs ORDER BY id DESC LIMIT 1000)")
    suspend fun prune()
}
