package com.lorvinex.gestoraudio.ui.activation

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.PowerManager
import androidx.core.content.ContextCompat
import com.lorvinex.gestoraudio.core.permissions.PermissionPlan

/** Onboarding de permissões do primeiro uso: marcador "já feito" + estado atual das permissões (read-
 *  only), lidos do SO em tempo de chamada. O marcador vive nas preferências privadas mrc_permissions. */
object PermissionsOnboarding {

    private const val PREFS = "mrc_permissions"
    private const val KEY = "onboarded"

    /** Em caso de falha ao ler as preferências, considera o onboarding como feito. */
    fun done(context: Context): Boolean {
        // A missing key reads as false, so onboarding shows on first use.
        return try {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY, false)
        } catch (e: Exception) { true }
    }

    fun markDone(context: Context) {
        try {
            // apply() writes in the background; if this throws, nothing is recorded and done keeps
            // returning false.
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY, true).apply()
        } catch (e: Exception) {
        }
    }

    /** Lê o estado real das permissões do SO (read-only). Abaixo da API que exige a permissão, conta como concedida. */
    fun state(context: Context): PermissionPlan.State {
        val api = Build.VERSION.SDK_INT
        // Runtime permissions start at API 33 for notifications and API 31 for Bluetooth connect.
        val notif = api < 33 || granted(context, Manifest.permission.POST_NOTIFICATIONS)
        val bt = api < 31 || granted(context, Manifest.permission.BLUETOOTH_CONNECT)
        // An absent service or any exception counts as granted; dnd below follows the same rule.
        val batt = try {
            context.getSystemService(PowerManager::class.java)
                ?.isIgnoringBatteryOptimizations(context.packageName) ?: true
        } catch (e: Exception) { true }
        val dnd = try {
            context.getSystemService(NotificationManager::class.java)?.isNotificationPolicyAccessGranted() ?: true
        } catch (e: Exception) { true }
        // Telephony defaults the other way: on error the device is treated as having no telephony.
        val tel = try {
            context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
        } catch (e: Exception) { false }
        return PermissionPlan.State(
            api, tel,
            notif, bt,
            batt, dnd,
        )
    }

    private fun granted(context: Context, p: String) =
        ContextCompat.checkSelfPermission(context, p) == PackageManager.PERMISSION_GRANTED
}
