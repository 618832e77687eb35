/*
 * Builds one Room database for the whole app and hands out its PlayerDao and LogDao, so every
 * injected DAO reads and writes through that same database instance.
 */
package com.lorvinex.gestoraudio.core.di

import android.content.Context
import androidx.room.Room
import com.lorvinex.gestoraudio.core.database.GestorDatabase
import com.lorvinex.gestoraudio.core.database.dao.LogDao
import com.lorvinex.gestoraudio.core.database.dao.PlayerDao
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {

    /**
     * Room applies the 1→2 and 2→3 migrations in sequence when they cover the upgrade;
     * fallbackToDestructiveMigration makes Room drop and recreate the tables when no migration
     * path exists, which erases stored data.
     */
    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): GestorDatabase =
        Room.databaseBuilder(
            context, GestorDatabase::class.java, "gestor_audio.db"
        ).addMigrations(
            GestorDatabase.MIGRATION_1_2,
            GestorDatabase.MIGRATION_2_3,
        )
            .fallbackToDestructiveMigration()
            .build()

    /**
     * The DAO providers are unscoped but always delegate to the singleton database.
     */
    @Provides fun providePlayerDao(db: GestorDatabase): PlayerDao = db.playerDao()
    @Provides fun provideLogDao(db: GestorDatabase): LogDao = db.logDao()
}
