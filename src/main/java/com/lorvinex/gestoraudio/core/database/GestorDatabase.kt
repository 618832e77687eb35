package com.lorvinex.gestoraudio.core.database

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.lorvinex.gestoraudio.core.database.dao.LogDao
import com.lorvinex.gestoraudio.core.database.dao.PlayerDao
import com.lorvinex.gestoraudio.core.database.entity.LogEntity
import com.lorvinex.gestoraudio.core.database.entity.MediaEntity
import com.lorvinex.gestoraudio.core.database.entity.PlaylistEntity
import com.lorvinex.gestoraudio.core.database.entity.PlaylistItemEntity
import com.lorvinex.gestoraudio.core.database.entity.ScheduleEntity
import com.lorvinex.gestoraudio.core.database.entity.ScheduleItemEntity

/** Base de dados local do agente. */
@Database(
    entities = [MediaEntity::class, PlaylistEntity::class, PlaylistItemEntity::class,
                ScheduleEntity::class, ScheduleItemEntity::class, LogEntity::class],
    version = 4
)
abstract class GestorDatabase : RoomDatabase() {
    abstract fun playerDao(): PlayerDao
    abstract fun logDao(): LogDao

    /**
     * Room chains migrations by their versions, so a database at version 1 runs 1→2 and then 2→3.
     */
    companion object {
        /**
         * 1 → 2: adiciona a coluna `playerUuid` na fila de logs.
         * ADD COLUMN preserva os registos já existentes (ficam com uuid NULL).
         */
        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // The column is nullable, so rows from before the migration keep a NULL
                // playerUuid.
                db.execSQL("ALTER TABLE player_logs ADD COLUMN playerUuid TEXT")
            }
        }

        /**
         * 2 → 3: adiciona `artist` nas músicas. DEFAULT '' preenche as músicas
         * já existentes.
         */
        val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // SQLite needs a default to add a NOT NULL column. The definition must match the
                // entity, or Room's schema check fails on open.
                db.execSQL("ALTER TABLE media ADD COLUMN artist TEXT NOT NULL DEFAULT ''")
            }
        }
    }
}
