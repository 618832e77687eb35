/*
 * Builds the app's objects by hand for tests: an in-memory Room database, the real stores and
 * repositories, and a client made by NetworkModule's own providers. Its init block replaces
 * WorkManager's global instance with one that runs synchronously and creates workers through
 * workerFactory, so runWorker uses the same constructors as the app. Property initialisers run top
 * to bottom. This order is safe because workerFactory only reads auth, api and the other
 * properties when a worker is created, after all of them are set.
 */
package com.lorvinex.gestoraudio.testing

import android.content.Context
import android.os.Looper
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.TestWorkManagerImpl
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import androidx.work.testing.SynchronousExecutor
import com.lorvinex.gestoraudio.core.database.GestorDatabase
import com.lorvinex.gestoraudio.core.di.NetworkModule
import com.lorvinex.gestoraudio.core.monitoring.AppLogger
import com.lorvinex.gestoraudio.core.network.AuthInterceptor
import com.lorvinex.gestoraudio.core.network.BaseUrlInterceptor
import com.lorvinex.gestoraudio.core.network.HttpsUpgradeInterceptor
import com.lorvinex.gestoraudio.core.playback.volume.AudioVolumeStore
import com.lorvinex.gestoraudio.core.playlist.PlaylistStore
import com.lorvinex.gestoraudio.core.security.AuthManager
import com.lorvinex.gestoraudio.core.session.PlayerLocalState
import com.lorvinex.gestoraudio.core.settings.SettingsStore
import com.lorvinex.gestoraudio.core.storage.AudioStorageManager
import com.lorvinex.gestoraudio.core.sync.SyncStateHolder
import com.lorvinex.gestoraudio.data.repository.PlayerRepositoryImpl
import com.lorvinex.gestoraudio.data.repository.PlaylistRepository
import com.lorvinex.gestoraudio.data.repository.PreferencesRepository
import com.lorvinex.gestoraudio.domain.usecase.ActivatePlayerUseCase
import com.lorvinex.gestoraudio.domain.usecase.SyncDataUseCase
import com.lorvinex.gestoraudio.stub.StubServer
import com.lorvinex.gestoraudio.workers.HeartbeatWorker
import com.lorvinex.gestoraudio.workers.LogWorker
import com.lorvinex.gestoraudio.workers.SyncWorker
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/**
 * The app's objects built as its Hilt graph builds them (real classes, in-memory Room), talking to
 * the stand-in server through the app's own OkHttp/Retrofit setup. Call [close] after each test.
 */
class AppRig(val server: StubServer = StubServer().start()) {
    val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * allowMainThreadQueries lets tests and synchronously run workers query Room from the test
     * thread without Room rejecting the call.
     */
    val db: GestorDatabase = Room.inMemoryDatabaseBuilder(context, GestorDatabase::class.java).allowMainThreadQueries().build()
    val playerDao = db.playerDao()
    val logDao = db.logDao()

    /** Builds the app's workers with their real dependencies, as the app's worker factory does. */
    val workerFactory = object : WorkerFactory() {
        // Returning null for any other class lets WorkManager fall back to its default reflective
        // construction.
        override fun createWorker(appContext: Context, workerClassName: String, workerParameters: WorkerParameters) =
            when (workerClassName) {
                // syncData() builds a new use case for each worker run, while sharing the rig's
                // DAO, stores and sync state.
                SyncWorker::class.java.name -> SyncWorker(appContext, workerParameters, syncData(), auth, syncState, playerDao, logger)
                HeartbeatWorker::class.java.name -> HeartbeatWorker(appContext, workerParameters, api, auth, settings, storage)
                LogWorker::class.java.name -> LogWorker(appContext, workerParameters, api, logDao, auth)
                else -> null
            }
    }

    /**
     * The init runs before auth and the later properties exist; that works because it only
     * registers the factory object, whose lambda reads them later.
     */
    init {
        // What WorkManagerTestInitHelper does (work-testing 2.9.1 no longer runs on work-runtime 2.10):
        // a fresh in-memory WorkManager for each test, building the workers with [workerFactory].
        WorkManagerImpl.setDelegate(
            TestWorkManagerImpl(context, Configuration.Builder().setExecutor(SynchronousExecutor())
                .setWorkerFactory(workerFactory).build(), WorkManagerTaskExecutor(SynchronousExecutor()))
        )
    }

    val auth = AuthManager(context)
    val settings = SettingsStore(context)
    val storage = AudioStorageManager(context)
    val logger = AppLogger(logDao, auth)
    val syncState = SyncStateHolder()
    val audioVolume = AudioVolumeStore(context)
    /**
     * Requests pass through the same three interceptors the app installs, each built on this rig's
     * settings or auth.
     */
    val api = NetworkModule.provideGestorAudioApi(
        NetworkModule.provideOkHttpClient(BaseUrlInterceptor(settings), HttpsUpgradeInterceptor(settings), AuthInterceptor(auth, settings))
    )
    val localState = PlayerLocalState(playerDao, logDao, storage, settings)
    val playlists = PlaylistRepository(api, PlaylistStore(context), auth, logger)
    val preferences = PreferencesRepository(context, api, settings, logger)

    /**
     * Returns a new PlayerRepositoryImpl on each call, sharing api, auth, settings and localState
     * with the rig.
     */
    fun players() = PlayerRepositoryImpl(api, auth, settings, localState)

    /** Activates this device with [code] as the activation screen does, the server typed as a user would. */
    fun tryActivate(code: String = ServerRig.PLAYER): Result<Unit> =
        runBlocking { ActivatePlayerUseCase(players(), settings, auth)(server.siteUrl, code) }

    /**
     * getOrThrow turns a failed activation into an exception in the calling test or setUp.
     */
    fun activate(code: String = ServerRig.PLAYER) = tryActivate(code).getOrThrow()

    fun syncData() = SyncDataUseCase(
        api, playerDao, auth, storage, settings, logger, localState, syncState, audioVolume, playlists, preferences,
    )

    /** Runs one worker as WorkManager runs it, through [workerFactory]; its state once it ran (ENQUEUED again = retry). */
    inline fun <reified W : ListenableWorker> runWorker(): WorkInfo.State {
        val request = OneTimeWorkRequest.from(W::class.java)
        val workManager = WorkManager.getInstance(context)
        // result.get() blocks until WorkManager has recorded the request, so the polling below
        // never looks up an unknown id.
        workManager.enqueue(request).result.get()
        val deadline = System.currentTimeMillis() + 30_000
        while (true) {
            // Idling the main looper on each pass lets work posted there run, including
            // WorkManager's callbacks.
            shadowOf(Looper.getMainLooper()).idle()
            val info = workManager.getWorkInfoById(request.id).get()!!
            // A finished state ends the wait; ENQUEUED with at least one attempt means the worker
            // asked for a retry and was queued again, which also counts as having run.
            val ran = info.state.isFinished || (info.state == WorkInfo.State.ENQUEUED && info.runAttemptCount > 0)
            // After 30 seconds it returns whatever state was reached, so a stuck worker shows up
            // as a wrong state in the caller's assertion instead of a hang.
            if (ran || System.currentTimeMillis() > deadline) return info.state
            Thread.sleep(20)
        }
    }

    fun close() {
        // runCatching tolerates a server the test already stopped, as noNetworkEndsOffline does,
        // so db.close still runs.
        runCatching { server.stop() }
        db.close()
    }
}
