package com.lorvinex.gestoraudio.testing

import android.content.ComponentName
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.os.SystemClock
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.media3.session.MediaSessionService
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.impl.WorkManagerImpl
import com.lorvinex.gestoraudio.GestorAudioApplication
import com.lorvinex.gestoraudio.core.playback.AudioPlayerService
import com.lorvinex.gestoraudio.core.notify.PendingNavigation
import com.lorvinex.gestoraudio.core.security.PendingActivationCode
import com.lorvinex.gestoraudio.core.settings.SettingsStore
import com.lorvinex.gestoraudio.stub.StubServer
import com.lorvinex.gestoraudio.ui.MainActivity
import com.lorvinex.gestoraudio.ui.account.LoginIntent
import com.lorvinex.gestoraudio.ui.store.StoreIntent
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.LocalDateTime
import java.time.ZoneId

/**
 * The whole app as a device runs it, under Robolectric: the real GestorAudioApplication with its Hilt
 * graph, MainActivity driven through Compose as a user would, and the stand-in server (stubs/) as its
 * server, set through the saved server URL the way a user's typed URL is saved.
 *
 * It also plays the host's part and no more: each test gets a fresh WorkManager built from the app's own
 * configuration (a new process), and [startPlayer] starts and binds AudioPlayerService as Android would
 * when the app starts it and its MediaControllers connect.
 */
class UiRig : TestRule {
    val compose = createEmptyComposeRule()
    lateinit var server: StubServer
    val app: GestorAudioApplication get() = ApplicationProvider.getApplicationContext()
    var scenario: ActivityScenario<MainActivity>? = null
    var player: ServiceController<AudioPlayerService>? = null

    override fun apply(base: Statement, description: Description): Statement = compose.apply(object : Statement() {
        override fun evaluate() {
            server = StubServer().start()
            try {
                // A new process: the app's process-wide holders start empty, as on a device.
                LoginIntent.consume(); StoreIntent.consume(); PendingNavigation.consume(); PendingActivationCode.consume()
                SettingsStore(app).baseUrl = SettingsStore.normalizeBaseUrl(server.siteUrl)!!
                networkUp()
                WorkManagerImpl.setDelegate(WorkManagerImpl(app, app.workManagerConfiguration))
                base.evaluate()
            } finally {
                scenario?.close()
                player?.destroy()
                // The process ends here: running work and WorkManager's own tasks finish before Robolectric
                // closes the work database, so none of them fails later, in another test.
                WorkManagerImpl.getInstance(app)?.let { wm ->
                    runCatching { runUntil(10_000) { !wm.processor.hasWork() } }
                    repeat(3) {
                        val drained = CountDownLatch(1)
                        wm.workTaskExecutor.executeOnTaskThread { drained.countDown() }
                        drained.await(10, TimeUnit.SECONDS)
                        shadowOf(Looper.getMainLooper()).idle()
                    }
                }
                WorkManagerImpl.setDelegate(null)
                server.stop()
            }
        }
    }, description)

    fun launch(intent: Intent = Intent(app, MainActivity::class.java)): ActivityScenario<MainActivity> =
        ActivityScenario.launch<MainActivity>(intent).also { scenario = it }

    /** Waits until a node with [text] (a substring) shows, the device running meanwhile ([runUntil]). */
    fun await(text: String, timeoutMs: Long = 60_000) = runUntil(timeoutMs) { shows(text) }

    /** Whether a node with [text] (a substring) shows now. */
    fun shows(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    /** Types [values] into the screen's text fields, in order, scrolling each into view when it scrolls. */
    fun type(vararg values: String) = values.forEachIndexed { i, v ->
        compose.onAllNodes(hasSetTextAction())[i].apply { runCatching { performScrollTo() } }.performTextInput(v)
    }

    /** This device's id, as the app sends it. */
    fun deviceUuid(): String {
        var uuid = ""
        scenario!!.onActivity { uuid = it.authManager.getDeviceUUID() }
        return uuid
    }

    private val told = mutableSetOf<ConnectivityManager.NetworkCallback>()

    /** The host's network: Wi-Fi with internet, and each network callback the app (or WorkManager) registered told so once. */
    fun networkUp() {
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val network = cm.activeNetwork ?: return
        val caps = ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        }
        shadowOf(cm).setNetworkCapabilities(network, caps)
        for (callback in shadowOf(cm).networkCallbacks.toList()) if (told.add(callback)) {
            callback.onAvailable(network)
            callback.onCapabilitiesChanged(network, caps)
        }
    }

    /** Taps the node showing [text], scrolling it into view first as a user would. */
    fun click(text: String) {
        val node = compose.onNodeWithText(text)
        runCatching { node.performScrollTo() }
        node.performClick()
        compose.waitForIdle()
    }

    /** Enrols this device from the login screen with [code], as a user does, and (with [skipPermissions]) skips the permission steps. */
    fun enroll(code: String = PLAYER, skipPermissions: Boolean = true) {
        if (scenario == null) launch()
        click("Tenho um código de ativação")
        compose.onNode(hasSetTextAction()).performTextInput(code)
        click("Conectar")
        passPermissions(skipPermissions)
    }

    /** Steps through the permission screens that follow an activation, (with [skipPermissions]) allowing nothing. */
    fun passPermissions(skipPermissions: Boolean = true) {
        await("Vamos deixar tudo pronto")
        startPlayerIfAsked()
        while (skipPermissions && compose.onAllNodes(hasText("Agora não") or hasText("Pular")).fetchSemanticsNodes().isNotEmpty()) {
            compose.onNode(hasText("Agora não") or hasText("Pular")).performClick()
            compose.waitForIdle()
        }
    }

    /** Does what the system does when the app has called startService for the player: starts it. */
    fun startPlayerIfAsked() {
        val asked = generateSequence { shadowOf(app).nextStartedService }
            .any { it.component?.className == AudioPlayerService::class.java.name }
        if (asked && player == null) startPlayer()
    }

    /** Starts AudioPlayerService as the system does on the app's startService, and binds it for MediaControllers. */
    fun startPlayer(): AudioPlayerService {
        val controller = Robolectric.buildService(AudioPlayerService::class.java).create()
        val intent = Intent(MediaSessionService.SERVICE_INTERFACE)
            .setClassName(app.packageName, AudioPlayerService::class.java.name)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            intent, ComponentName(app, AudioPlayerService::class.java), controller.get().onBind(intent),
        )
        player = controller
        return controller.get()
    }

    /**
     * Lets the device run until [done]: the network stays up, and the main looper's clock advances in
     * [stepMs] steps with a short real pause between them, so the app's timers and delays run and
     * background work (sync, server calls) keeps up.
     */
    fun runUntil(timeoutMs: Long = 60_000, stepMs: Long = 20, done: () -> Boolean) {
        val end = System.nanoTime() + timeoutMs * 1_000_000
        while (true) {
            networkUp()
            if (done()) return
            check(System.nanoTime() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
            Thread.sleep(10)
        }
    }

    /**
     * Sets the device's clock forward to [local] time of the seed's time zone (for example
     * "2030-01-07T10:00", a Monday). App code reads it as System.currentTimeMillis only in the
     * packages a test lists in @Config(instrumentedPackages): core.schedule (opening hours) and
     * core.notify (store-opening notices).
     */
    fun setClock(local: String) = check(SystemClock.setCurrentTimeMillis(at(local)))

    companion object {
        const val PLAYER = ServerRig.PLAYER
        const val EMAIL = ServerRig.EMAIL
        const val PASSWORD = ServerRig.PASSWORD

        /** [local] time of the seed's time zone, in epoch milliseconds. */
        fun at(local: String): Long = LocalDateTime.parse(local).atZone(ZoneId.of("America/Sao_Paulo")).toInstant().toEpochMilli()
    }
}
