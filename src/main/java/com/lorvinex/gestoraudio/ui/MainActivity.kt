package com.lorvinex.gestoraudio.ui

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import com.lorvinex.gestoraudio.core.device.ExternalSilencer
import com.lorvinex.gestoraudio.core.launcher.LauncherMode
import com.lorvinex.gestoraudio.core.notify.NotifyOpens
import com.lorvinex.gestoraudio.core.notify.PendingNavigation
import com.lorvinex.gestoraudio.core.playback.AudioPlayerService
import com.lorvinex.gestoraudio.core.security.AuthManager
import com.lorvinex.gestoraudio.core.security.PendingActivationCode
import com.lorvinex.gestoraudio.data.repository.AccountRepository
import com.lorvinex.gestoraudio.ui.theme.GestorAudioTheme
import com.lorvinex.gestoraudio.workers.WorkScheduler
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class MainActivity : ComponentActivity() {

    @Inject lateinit var accountRepository: AccountRepository
    @Inject lateinit var authManager: AuthManager
    @Inject lateinit var externalSilencer: ExternalSilencer
    @Inject lateinit var launcherMode: LauncherMode

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        enableKioskMode()
        handleActivationLink(intent)

        setContent {
            GestorAudioTheme {
                GestorAudioApp(
                    authManager.authenticated,
                    authManager.accountLogged,
                    { lifecycleScope.launch { accountRepository.logout() } },
                )
            }
        }

        lifecycleScope.launch {
            // Each auth change starts or stops playback and background work for as long as the
            // activity lives.
            authManager.authenticated.collect { isAuth ->
                if (isAuth) {
                    startAudioService()
                    WorkScheduler.schedulePeriodic(applicationContext)
                    WorkScheduler.syncNow(applicationContext)
                } else {
                    stopService(Intent(this@MainActivity, AudioPlayerService::class.java))
                    WorkScheduler.cancelAll(applicationContext)
                }
            }
        }
    }

    /** Nova intenção com a Activity já aberta: reprocessa o link. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeps getIntent pointing at the newest intent.
        setIntent(intent)
        handleActivationLink(intent)
    }

    /** Lê a tela pedida pela notificação ou pelo link e o código de ativação do link. */
    private fun handleActivationLink(intent: Intent?) {
        // An unknown screen name makes valueOf throw; runCatching turns it into null and it is
        // ignored.
        intent?.getStringExtra("mrc_opens")?.let { name ->
            runCatching { NotifyOpens.valueOf(name) }.getOrNull()
                ?.let { PendingNavigation.offer(it) }
            // Removed after reading so a later call with this same intent does not offer the
            // screen again.
            intent.removeExtra("mrc_opens")
        }

        // Without link data only the notification extra applies.
        val data = intent?.data ?: return
        PendingNavigation.fromLink(
            scheme = data.scheme,
            host = data.host,
            tela = data.getQueryParameter("tela"),
        )?.let { PendingNavigation.offer(it) }
        PendingActivationCode.offer(
            PendingActivationCode.parse(
                scheme = data.scheme,
                host = data.host,
                codigo = data.getQueryParameter("codigo"),
            )
        )
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume because the bars can reappear while the app is away.
        hideSystemBars()
        launcherMode.reconcile()
        externalSilencer.sync()
    }

    private fun hideSystemBars() {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        controller.hide(WindowInsetsCompat.Type.systemBars())
        controller.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    private fun startAudioService() {
        // startService can throw when the app may not start services, such as from the background;
        // the failure is ignored so the screen still loads.
        try {
            startService(Intent(this, AudioPlayerService::class.java))
        } catch (_: Exception) {
        }
    }
    private fun enableKioskMode() {
        try {
            val dpm = getSystemService(android.app.admin.DevicePolicyManager::class.java)
            // Only a device-owner app may set lock-task packages; on any other device kiosk mode
            // is skipped and the app runs normally.
            if (dpm.isDeviceOwnerApp(packageName)) {
                val componentName = android.content.ComponentName(this, com.lorvinex.gestoraudio.core.security.KioskAdminReceiver::class.java)
                // The package is allowlisted before startLockTask so the task is pinned without
                // asking the user.
                dpm.setLockTaskPackages(componentName, arrayOf(packageName))
                startLockTask()
            }
        } catch (_: Exception) {
        }
    }

}
