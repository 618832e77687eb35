package com.lorvinex.gestoraudio.testing

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.lorvinex.gestoraudio.core.database.GestorDatabase
import com.lorvinex.gestoraudio.core.di.NetworkModule
import com.lorvinex.gestoraudio.core.monitoring.AppLogger
import com.lorvinex.gestoraudio.core.network.AuthInterceptor
import com.lorvinex.gestoraudio.core.network.BaseUrlInterceptor
import com.lorvinex.gestoraudio.core.network.GestorAudioApi
import com.lorvinex.gestoraudio.core.network.HttpsUpgradeInterceptor
import com.lorvinex.gestoraudio.core.security.AuthManager
import com.lorvinex.gestoraudio.core.security.FakeAndroidKeyStore
import com.lorvinex.gestoraudio.core.session.PlayerLocalState
import com.lorvinex.gestoraudio.core.settings.SettingsStore
import com.lorvinex.gestoraudio.core.storage.AudioStorageManager
import com.lorvinex.gestoraudio.data.repository.AccountRepository
import com.lorvinex.gestoraudio.data.repository.PlayerRepositoryImpl
import com.lorvinex.gestoraudio.domain.usecase.ActivatePlayerUseCase
import com.lorvinex.gestoraudio.stub.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource

/**
 * The app's network stack as core/di/NetworkModule builds it, over real SettingsStore/AuthManager
 * and an in-memory Room database, pointed at the stand-in server (stubs/) the way the app saves a
 * server URL. A @get:Rule under Robolectric; the stand-in starts fresh for every test.
 */
class ServerRig : ExternalResource() {
    val context: Context get() = ApplicationProvider.getApplicationContext()
    lateinit var server: StubServer
    lateinit var settings: SettingsStore
    lateinit var auth: AuthManager
    lateinit var api: GestorAudioApi
    lateinit var db: GestorDatabase
    val logger by lazy { AppLogger(db.logDao(), auth) }

    override fun before() {
        FakeAndroidKeyStore.install()
        server = StubServer().start()
        settings = SettingsStore(context)
        auth = AuthManager(context)
        settings.baseUrl = SettingsStore.normalizeBaseUrl(server.siteUrl)!!
        api = NetworkModule.provideGestorAudioApi(
            NetworkModule.provideOkHttpClient(
                BaseUrlInterceptor(settings), HttpsUpgradeInterceptor(settings), AuthInterceptor(auth, settings),
            ),
        )
        db = Room.inMemoryDatabaseBuilder(context, GestorDatabase::class.java).allowMainThreadQueries().build()
    }

    override fun after() {
        server.stop()
        db.close()
    }

    fun players() = PlayerRepositoryImpl(
        api, auth, settings, PlayerLocalState(db.playerDao(), db.logDao(), AudioStorageManager(context), settings),
    )

    fun accounts() = AccountRepository(api, auth, settings)

    /** Activates this device with [code] as the activation screen does (ActivatePlayerUseCase). */
    fun activate(code: String = PLAYER): Result<Unit> =
        runBlocking { ActivatePlayerUseCase(players(), settings, auth)(server.siteUrl, code) }

    fun login(password: String = PASSWORD) = runBlocking { accounts().login(EMAIL, password, server.siteUrl) }

    companion object {
        const val PLAYER = "GA7K9QX2MP"
        const val EMAIL = "maria@padariaestrela.example"
        const val PASSWORD = "estrela123"
    }
}
