package com.lorvinex.gestoraudio.core.launcher

import android.app.role.RoleManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Liga e desliga o app como tela inicial (HOME) através de um alias de activity. O alias fica
 * habilitado durante a ativação e é desabilitado quando a reconciliação mostra que o app não
 * virou o launcher padrão dentro da janela de espera.
 */
@Singleton
class LauncherMode @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    private val prefs = context.getSharedPreferences("gestor_audio_launcher", Context.MODE_PRIVATE)

    private val pm get() = context.packageManager
    private val alias get() = ComponentName(context, ALIAS_CLASS)

    fun aliasEnabled(): Boolean = try {
        // Only the explicit ENABLED state counts; the manifest DEFAULT state reads as false here.
        pm.getComponentEnabledSetting(alias) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
    } catch (_: Exception) { false }

    /** App é o launcher padrão desta plataforma, decidido pelo Android, não por nós. */
    fun isDefaultHome(): Boolean = try {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
        val resolved = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
        // A null resolution, or one in another package, counts as not being the default.
        resolved?.activityInfo?.packageName == context.packageName
    } catch (_: Exception) { false }

    /** Ativo de verdade: alias ligado E system reconhece o app como HOME. Sem falso otimismo. */
    fun isActive(): Boolean = LauncherLogic.isActive(aliasEnabled(), isDefaultHome())

    private fun setAlias(enabled: Boolean) {
        try {
            pm.setComponentEnabledSetting(
                alias,
                if (enabled) PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                else PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP,
            )
        } catch (_: Exception) { /* melhor esforço; a reconciliação da foreground se recupera */ }
    }

    /**
     * Inicia a ativação. Retorna a Intent para a Tela Inicial quando o launcher ainda não está
     * ativo, ou null quando já está ativo (nada a fazer). O alias permanece ligado para HOME ser
     * capturado; a reconciliação o desliga se a janela expirar sem o app virar o launcher.
     */
    fun beginActivation(): Intent? {
        if (isActive()) return null                       // já ativo, nada a fazer
        // The alias is enabled before the role request or chooser so the app is offered as a HOME
        // candidate.
        setAlias(true)
        // For example, now + 180,000 ms gives three minutes before reconcile may disable the
        // alias.
        prefs.edit().putLong(KEY_PENDING_UNTIL, System.currentTimeMillis() + LauncherLogic.CHOOSER_GRACE_MS).apply()
        // API 29+: RoleManager é o caminho versionado apresentado pelo Android.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                val rm = context.getSystemService(RoleManager::class.java)
                // If the role is unavailable or already held, or this throws, the generic HOME
                // intent below is returned instead.
                if (rm != null && rm.isRoleAvailable(RoleManager.ROLE_HOME) &&
                    !rm.isRoleHeld(RoleManager.ROLE_HOME)
                ) {
                    return rm.createRequestRoleIntent(RoleManager.ROLE_HOME)
                }
            } catch (_: Exception) { /* cai no fallback abaixo */ }
        }
        // Fallback: Tela Inicial genérica (chooser).
        return Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    /** Desligar explícito: zera a espera e desabilita o alias. */
    fun deactivate() {
        // Writing 0 makes every current time count as expired for reconcile.
        prefs.edit().putLong(KEY_PENDING_UNTIL, 0L).apply()
        setAlias(false)
    }

    /**
     * Reconciliação na foreground: se o alias ficou ligado numa tentativa que o system não
     * confirmou dentro da janela, desliga o alias.
     */
    fun reconcile() {
        val until = prefs.getLong(KEY_PENDING_UNTIL, 0L)
        when (LauncherLogic.reconcile(aliasEnabled(), isDefaultHome(), until, System.currentTimeMillis())) {
            LauncherLogic.Action.DISABLE_ALIAS -> setAlias(false)
            LauncherLogic.Action.NONE -> Unit
        }
    }

    /** Encerra a espera do chooser e reconcilia o estado do alias. */
    fun finishActivation() {
        // Clearing the wait first means the reconcile below disables the alias unless the app is
        // already the default HOME.
        prefs.edit().putLong(KEY_PENDING_UNTIL, 0L).apply()
        reconcile()
    }

    private companion object {
        const val ALIAS_CLASS = "com.lorvinex.gestoraudio.HomeLauncherAlias"
        const val KEY_PENDING_UNTIL = "pending_until"
    }
}
