package com.lorvinex.gestoraudio.core.device

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import com.lorvinex.gestoraudio.core.device.ExternalSilencePolicy.Mode
import com.lorvinex.gestoraudio.core.settings.SettingsStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Silencia el resto de apps con "No molestar" en modo prioridad (solo alarmas y multimedia).
 * No requiere root: usa {@code NotificationManager.setInterruptionFilter}.
 *
 * Guarda la política previa de "No molestar" antes de tocarla y SOLO la restaura si fuimos
 * nosotros quienes silenciamos.
 *
 * Requiere el permiso especial "Acceso a No molestar" (ACCESS_NOTIFICATION_POLICY), que
 * el usuario concede desde Ajustes. Sin él, [mode] queda en NEEDS_ACCESS.
 */
@Singleton
class ExternalSilencer @Inject constructor(
    @ApplicationContext private val context: Context,
    private val settings: SettingsStore,
) {
    private val nm = context.getSystemService(NotificationManager::class.java)
    private val prefs: SharedPreferences =
        context.getSharedPreferences("gestor_audio_dnd", Context.MODE_PRIVATE)

    /**
     * Stays OFF until the first sync.
     */
    private val _mode = MutableStateFlow(Mode.OFF)
    /** Modo actual del silencio (para que la UI avise si hay que conceder el acceso). */
    val mode: StateFlow<Mode> = _mode.asStateFlow()

    /**
     * Devices without the telephony feature are reported as UNSUPPORTED.
     */
    private val supported get() =
        nm != null && context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)

    /**
     * Any error while checking access counts as no access.
     */
    private val hasAccess get() =
        try { nm?.isNotificationPolicyAccessGranted == true } catch (e: Exception) { false }

    /** Conmuta según el ajuste y el permiso. */
    @Synchronized
    fun sync() {
        // Every call recomputes the mode from scratch, so it is fine to call sync repeatedly.
        val want = ExternalSilencePolicy.mode(supported, settings.muteExternal.value, hasAccess)
        try {
            if (want == Mode.ACTIVE) engage() else release()
        } catch (e: Exception) {
            // El modo se publica siempre, también si el cambio falló.
        }
        _mode.value = want
    }

    /** Intent a la pantalla de ajustes para conceder el permiso "No molestar". */
    fun accessSettingsIntent(): Intent =
        Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    private fun engage() {
        val m = nm ?: return
        // The flag ensures the previous state is saved only once. A repeated engage would
        // otherwise overwrite the user's policy with our own. commit() writes synchronously, so
        // the flag is stored before the policy changes.
        if (!prefs.getBoolean(KEY_ENGAGED, false)) {
            // Primera vez: guarda el estado previo para restaurarlo después.
            val p = m.notificationPolicy
            prefs.edit()
                .putInt(KEY_FILTER, m.currentInterruptionFilter) // int: NotificationManager.INTERRUPTION_FILTER_*
                .putInt(KEY_CATEGORIES, p.priorityCategories)
                .putInt(KEY_CALLS, p.priorityCallSenders)
                .putInt(KEY_MESSAGES, p.priorityMessageSenders)
                .putInt(KEY_EFFECTS, p.suppressedVisualEffects)
                .putBoolean(KEY_ENGAGED, true)
                .commit()
        }
        // Prioridad: alarmas y multimedia (API 28+); antes, ninguna categoría.
        val cats = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            NotificationManager.Policy.PRIORITY_CATEGORY_ALARMS or
                NotificationManager.Policy.PRIORITY_CATEGORY_MEDIA
        } else 0
        // Only the categories are replaced; call senders, message senders and visual effects keep
        // their current values.
        val current = m.notificationPolicy
        m.notificationPolicy = NotificationManager.Policy(
            cats,
            current.priorityCallSenders,
            current.priorityMessageSenders,
            current.suppressedVisualEffects,
        )
        // Skips the call when the filter is already PRIORITY.
        if (m.currentInterruptionFilter != NotificationManager.INTERRUPTION_FILTER_PRIORITY) {
            m.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY)
        }
    }

    private fun release() {
        val m = nm ?: return
        // Leaves the user's own "Do not disturb" untouched when we never engaged it.
        if (!prefs.getBoolean(KEY_ENGAGED, false)) return // no silenciamos nosotros
        if (hasAccess) {
            // Cada paso se intenta por separado: si uno falla, se sigue con el resto.
            val filter = prefs.getInt(KEY_FILTER, NotificationManager.INTERRUPTION_FILTER_ALL)
            try {
                m.setInterruptionFilter(filter)
            } catch (e: Exception) {
            }
            try {
                // When nothing was saved, each value falls back to 0.
                m.notificationPolicy = NotificationManager.Policy(
                    prefs.getInt(KEY_CATEGORIES, 0),
                    prefs.getInt(KEY_CALLS, 0),
                    prefs.getInt(KEY_MESSAGES, 0),
                    prefs.getInt(KEY_EFFECTS, 0),
                )
            } catch (e: Exception) {
            }
            try {
                // Checked again after restoring the policy, so the filter ends at the saved one
                // even if the first call failed.
                if (m.currentInterruptionFilter != filter) {
                    m.setInterruptionFilter(filter)
                }
            } catch (e: Exception) {
            }
        }
        // Sin acceso no se puede restaurar: solo se olvida el estado guardado.
        prefs.edit().putBoolean(KEY_ENGAGED, false).commit()
    }

    private companion object {
        const val KEY_ENGAGED = "engaged"
        const val KEY_FILTER = "prev_filter"
        const val KEY_CATEGORIES = "prev_categories"
        const val KEY_CALLS = "prev_calls"
        const val KEY_MESSAGES = "prev_messages"
        const val KEY_EFFECTS = "prev_effects"
    }
}
