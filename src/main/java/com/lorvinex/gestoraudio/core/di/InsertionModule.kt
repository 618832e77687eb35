/*
 * Builds the manual-insertion objects as app-wide singletons and connects them. The remote source,
 * built on GestorAudioApi, is shared by the repository and the coordinator. The file store looks
 * for an already-scheduled media file with a matching hash first and only downloads when none is
 * found. The repository's cache is keyed by whatever player id AuthManager holds at call time. The
 * coordinator takes the repository as its catalog and reads its engine from a holder on demand.
 * After the coordinator is built, a callback is set on the repository so the repository can see
 * the coordinator's phase.
 */
package com.lorvinex.gestoraudio.core.di

import android.content.Context
import com.lorvinex.gestoraudio.core.database.dao.PlayerDao
import com.lorvinex.gestoraudio.core.database.entity.MediaStatus
import com.lorvinex.gestoraudio.core.insertion.AndroidInsertionEnvironment
import com.lorvinex.gestoraudio.core.insertion.AppLoggerInsertionSink
import com.lorvinex.gestoraudio.core.insertion.InsertionEngineHolder
import com.lorvinex.gestoraudio.core.insertion.InsertionFileStore
import com.lorvinex.gestoraudio.core.insertion.InsertionFiles
import com.lorvinex.gestoraudio.core.insertion.InsertionRemote
import com.lorvinex.gestoraudio.core.insertion.InsertionRepository
import com.lorvinex.gestoraudio.core.insertion.ManualInsertionCoordinator
import com.lorvinex.gestoraudio.core.insertion.MixerMusicDucker
import com.lorvinex.gestoraudio.core.insertion.RemoteInsertionSource
import com.lorvinex.gestoraudio.core.insertion.RetrofitInsertionDownloader
import com.lorvinex.gestoraudio.core.insertion.SharedPrefsInsertionCache
import com.lorvinex.gestoraudio.core.insertion.VolumeControllerHolder
import com.lorvinex.gestoraudio.core.monitoring.AppLogger
import com.lorvinex.gestoraudio.core.network.GestorAudioApi
import com.lorvinex.gestoraudio.core.security.AuthManager
import com.lorvinex.gestoraudio.core.settings.SettingsStore
import com.lorvinex.gestoraudio.core.storage.AudioStorageManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import java.io.File
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Wires the manual-insertion pipeline: remote source, file store, repository,
 * ducker, engine holder and coordinator.
 */
@Module
@InstallIn(SingletonComponent::class)
object InsertionModule {

    @Provides
    @Singleton
    fun provideInsertionRemote(api: GestorAudioApi): InsertionRemote =
        RemoteInsertionSource(api)

    /**
     * For a given hash, scheduledFileLookup scans all media and takes the first item that is
     * READY, has a case-insensitively equal fileHash (for example "AB12" matches "ab12") and whose
     * localPath still exists in storage. It returns that path as a File, or null when nothing
     * qualifies. freeSpaceBytes is a lambda, so free space is measured each time it is called.
     */
    @Provides
    @Singleton
    fun provideInsertionFiles(
        storage: AudioStorageManager,
        playerDao: PlayerDao,
        api: GestorAudioApi,
    ): InsertionFiles = InsertionFileStore(
        dir = storage.insertionsDir(),
        scheduledFileLookup = { hash ->
            playerDao.getAllMedia()
                .firstOrNull { m ->
                    m.status == MediaStatus.READY &&
                        m.fileHash.equals(hash, ignoreCase = true) &&
                        storage.exists(m.localPath)
                }
                ?.localPath
                ?.let(::File)
        },
        downloader = RetrofitInsertionDownloader(api),
        freeSpaceBytes = { storage.freeSpaceBytes() },
    )

    /**
     * playerScope reads auth.playerId on every call, so the cache scope follows the player that is
     * current at that moment, not the one present when this singleton was created.
     */
    @Provides
    @Singleton
    fun provideInsertionRepository(
        remote: InsertionRemote,
        files: InsertionFiles,
        auth: AuthManager,
        @ApplicationContext context: Context,
    ): InsertionRepository = InsertionRepository(
        remote = remote,
        storage = SharedPrefsInsertionCache(context),
        files = files,
        playerScope = { auth.playerId },
    )

    /**
     * The holder is a singleton, so any code that injects it shares the same instance with the
     * ducker.
     */
    @Provides
    @Singleton
    fun provideVolumeControllerHolder(): VolumeControllerHolder = VolumeControllerHolder()

    /**
     * The ducker gets the holder rather than a controller, so it uses whatever controller the
     * holder contains at the time of use.
     */
    @Provides
    @Singleton
    fun provideMusicDucker(holder: VolumeControllerHolder): MixerMusicDucker =
        MixerMusicDucker(holder)

    /**
     * Both the provider lambda below and any other injector share this single holder, so an engine
     * can be placed in it after the coordinator already exists.
     */
    @Provides
    @Singleton
    fun provideInsertionEngineHolder(): InsertionEngineHolder = InsertionEngineHolder()

    @Provides
    @Singleton
    fun provideManualInsertionCoordinator(
        remote: InsertionRemote,
        repository: InsertionRepository,
        files: InsertionFiles,
        holder: InsertionEngineHolder,
        ducker: MixerMusicDucker,
        auth: AuthManager,
        settings: SettingsStore,
        logger: AppLogger,
    ): ManualInsertionCoordinator {
        // SupervisorJob keeps one failing child coroutine from cancelling the others or the scope.
        // Nothing here cancels the scope, so it lasts as long as the singleton. The callback
        // assignment must come after construction because the coordinator needs the repository
        // first.
        val coordinator = ManualInsertionCoordinator(
            scope = CoroutineScope(SupervisorJob() + Dispatchers.Default),
            remote = remote,
            catalog = repository,
            files = files,
            engineProvider = { holder.engine },
            ducker = ducker,
            env = AndroidInsertionEnvironment(auth, settings),
            events = AppLoggerInsertionSink(logger),
        )
        // Lets the repository know whether a coordinator sequence is currently running.
        repository.isExecutionActive = { coordinator.state.value.phase.isActive }
        return coordinator
    }
}
