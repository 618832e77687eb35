package com.lorvinex.gestoraudio.testing

import com.lorvinex.gestoraudio.core.settings.SettingsStore
import com.lorvinex.gestoraudio.data.repository.AccountRepository
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource

/**
 * [AppRig] as a @get:Rule for the repositories' tests: a fresh stand-in server and app objects for every
 * test, with the server URL saved the way the app saves one.
 */
class ServerRig : ExternalResource() {
    lateinit var rig: AppRig
    val context get() = rig.context
    val server get() = rig.server
    val settings get() = rig.settings
    val auth get() = rig.auth
    val api get() = rig.api
    val db get() = rig.db
    val logger get() = rig.logger

    override fun before() {
        rig = AppRig()
        settings.baseUrl = SettingsStore.normalizeBaseUrl(server.siteUrl)!!
    }

    override fun after() = rig.close()

    val playlists get() = rig.playlists
    val preferences get() = rig.preferences

    fun players() = rig.players()

    fun accounts() = AccountRepository(api, auth, settings)

    /** Activates this device with [code] as the activation screen does (ActivatePlayerUseCase). */
    fun activate(code: String = PLAYER): Result<Unit> = rig.tryActivate(code)

    fun login(password: String = PASSWORD) = runBlocking { accounts().login(EMAIL, password, server.siteUrl) }

    companion object {
        const val PLAYER = "GA7K9QX2MP"
        const val EMAIL = "maria@padariaestrela.example"
        const val PASSWORD = "estrela123"
    }
}
