package com.lorvinex.gestoraudio.ui

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.lifecycleScope
import com.lorvinex.gestoraudio.core.device.ExternalSilencer
import com.lorvinex.gestoraudio.core.launcher.LauncherMode
import com.lorvinex.gestoraudio.core.notify.AppNotifier
import com.lorvinex.gestoraudio.core.notify.NotifyOpens
import com.lorvinex.gestoraudio.core.notify.PendingNavigation
import com.lorvinex.gestoraudio.core.playback.AudioPlayerService
import com.lorvinex.gestoraudio.core.security.AuthManager
import com.lorvinex.gestoraudio.core.security.PendingActivationCode
import com.lorvinex.gestoraudio.data.repository.AccountRepository
import com.lorvinex.gestoraudio.ui.account.AccountAreaScreen
import com.lorvinex.gestoraudio.ui.account.LoginScreen
import com.lorvinex.gestoraudio.ui.activation.ActivationScreen
import com.lorvinex.gestoraudio.ui.activation.PermissionsOnboarding
import com.lorvinex.gestoraudio.ui.activation.PermissionsScreen
import com.lorvinex.gestoraudio.ui.shell.MainShell
import com.lorvinex.gestoraudio.ui.theme.GP
import com.lorvinex.gestoraudio.ui.theme.GestorAudioTheme
import com.lorvinex.gestoraudio.workers.WorkScheduler
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {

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
        intent?.getStringExtra(AppNotifier.EXTRA_OPENS)?.let { name ->
            runCatching { NotifyOpens.valueOf(name) }.getOrNull()
                ?.let { PendingNavigation.offer(it) }
            // Removed after reading so a later call with this same intent does not offer the
            // screen again.
            intent.removeExtra(AppNotifier.EXTRA_OPENS)
        }

        // Without link data only the notification extra applies.
        val data = intent?.data ?: return
        PendingNavigation.fromLink(
            scheme = data.scheme,
            host = data.host,
            screen = data.getQueryParameter("tela"),
        )?.let { PendingNavigation.offer(it) }
        PendingActivationCode.offer(
            PendingActivationCode.parse(
                scheme = data.scheme,
                host = data.host,
                codeParam = data.getQueryParameter("codigo"),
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
            val dpm = getSystemService(android.app.admin.DevicePolicyManager::class.java) ?: return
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

/**
 * Selects what to show:
 *  - a terminal IS enrolled on this device → the [PermissionsScreen] until it is completed,
 *                                            then the full [MainShell].
 *  - no terminal + a signed-in ACCOUNT   → the Account area (email, players, trial).
 *  - no terminal + NO account            → the [LoginScreen]; its "register device" path shows
 *                                          [ActivationScreen].
 * "Back" from the Activation code screen returns to the Login screen.
 * Any enrolment or sign-in resets the activation-code path.
 */
@Composable
fun GestorAudioApp(authenticated: StateFlow<Boolean>, accountLogged: StateFlow<Boolean>, onExitAccount: () -> Unit = {}) {
    val isAuthenticated by authenticated.collectAsState()
    val isAccountLogged by accountLogged.collectAsState()
    // Optional "insert activation code" path. Resets after any enrolment or sign-in.
    var useCodeEntry by rememberSaveable { mutableStateOf(false) }
    androidx.compose.runtime.LaunchedEffect(isAuthenticated, isAccountLogged) {
        // This also runs on first composition, clearing any saved code-entry state when already
        // enrolled or signed in.
        if (isAuthenticated || isAccountLogged) useCodeEntry = false
    }
    // "Atrás" en el código de activación vuelve al Login (no debe cerrar la app aquí).
    BackHandler(enabled = useCodeEntry && !isAuthenticated && !isAccountLogged) { useCodeEntry = false }

    // Muestra la tienda desde fuera del shell (acción de una notificación).
    var showStore by rememberSaveable { mutableStateOf(false) }
    val pendingNav by PendingNavigation.target.collectAsState()
    androidx.compose.runtime.LaunchedEffect(pendingNav, isAuthenticated) {
        val t = pendingNav ?: return@LaunchedEffect
        // The target is left unconsumed until enrolment; the effect is keyed on isAuthenticated,
        // so it re-runs and handles the target once authentication arrives.
        if (!isAuthenticated) return@LaunchedEffect // espera a que haya app autenticada
        if (t == NotifyOpens.TRACKING || t == NotifyOpens.REVIEW) showStore = true
        // Every target is consumed here, including ones other than TRACKING and REVIEW, which are
        // dropped without opening anything.
        PendingNavigation.consume()
    }
    // Sin autenticación se cierra la tienda, así al enrolar se empieza fuera de ella.
    androidx.compose.runtime.LaunchedEffect(isAuthenticated) {
        if (!isAuthenticated) showStore = false
    }

    // Tras activar se muestra la pantalla de permisos si aún no se completó.
    // Sin autenticación se reinicia para volver a mostrarla.
    val appContext = androidx.compose.ui.platform.LocalContext.current
    // Plain remember reads the stored value each time this composable enters composition; changes
    // made here live only in memory.
    var permissionsDone by remember { mutableStateOf(PermissionsOnboarding.done(appContext)) }
    androidx.compose.runtime.LaunchedEffect(isAuthenticated) {
        if (!isAuthenticated) {
            // This also runs on first composition when not enrolled, so startup without a terminal
            // clears the in-memory flag and the stored one.
            permissionsDone = false
            // Borra también el flag persistente para que vuelva a mostrarse en el próximo ingreso.
            try {
                appContext.getSharedPreferences("mrc_permissions", android.content.Context.MODE_PRIVATE)
                    .edit().putBoolean("onboarded", false).apply()
            } catch (_: Exception) { }
        }
    }

    when {
        // Branch order matters: a signed-in account wins over the code-entry flag, so
        // ActivationScreen appears only with no terminal, no account and useCodeEntry set.
        !isAuthenticated && !isAccountLogged && !useCodeEntry -> LoginScreen(
            onRegisterDevice = { useCodeEntry = true },
        )
        !isAuthenticated && isAccountLogged -> AccountAreaGate(onExitAccount)
        !isAuthenticated -> ActivationScreen(
            false,
            onExitAccount = onExitAccount,
            onBackToLogin = { useCodeEntry = false },
            // Crear cuenta nueva: ir al Login y abrir Registro (no el formulario de login).
            onCreateAccount = {
                com.lorvinex.gestoraudio.ui.account.LoginIntent.requestRegister(); useCodeEntry = false
            },
        )
        !permissionsDone -> PermissionsScreen(onDone = { permissionsDone = true })
        else -> MainShell(
            storeOpen = showStore,
            onStoreOpenChange = { showStore = it },
            accountLogged = isAccountLogged,
            onExitAccount = onExitAccount,
        )
    }
}

/**
 * Gate hasta que [com.lorvinex.gestoraudio.ui.account.MyPlayersViewModel] termine su primera carga.
 * Evita que [AccountAreaScreen] lea ui con players=[] antes de cargar y muestre un estado
 * de activación que enseguida cambia.
 */
@Composable
private fun AccountAreaGate(
    onExitAccount: () -> Unit,
    viewModel: com.lorvinex.gestoraudio.ui.account.MyPlayersViewModel =
        hiltViewModel(),
) {
    val ui by viewModel.ui.collectAsState()
    // rememberSaveable keeps the gate open across configuration changes. Once true it never
    // resets, even if loading starts again.
    var ready by rememberSaveable { mutableStateOf(false) }
    // Keyed on loading, so ready flips the first time loading reads false, including when it is
    // already false on entry.
    androidx.compose.runtime.LaunchedEffect(ui.loading) {
        if (!ui.loading) ready = true
    }
    if (!ready) {
        Box(
            Modifier.fillMaxSize().background(GP.background),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator(color = GP.green)
        }
        return
    }
    // An empty player list gives false, so no activation prompt shows.
    val needsActivation = ui.players.any { it.toActivate }
    AccountAreaScreen(
        accountName = ui.accountName,
        accountEmail = ui.accountEmail,
        startOnActivate = needsActivation,
        trialAvailable = ui.trialAvailable,
        onExitAccount = onExitAccount,
    )
}
