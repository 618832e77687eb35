package com.lorvinex.gestoraudio.core.permissions

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/**
 * Abre a configuração de otimização de bateria para o app.
 */
object BatteryAccess {
    /**
     * Intents em ordem de preferência: pedido direto, lista de otimização e,
     * por último, os detalhes do app.
     */
    fun candidates(packageName: String): List<Intent> = listOf(
        Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:$packageName")),
        Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS),
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName")),
    )

    /** Tenta cada candidato em ordem; true no primeiro que abrir. */
    fun open(context: Context): Boolean {
        val packageName = context.packageName
        for (intent in candidates(packageName)) {
            // startActivity throws when nothing can handle the intent or it is refused. The catch
            // moves on to the next candidate.
            try {
                // NEW_TASK is needed when the context is not an Activity, for example the
                // application context.
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                return true
            } catch (_: Exception) {
                // próximo candidato
            }
        }
        // Reached only when all three candidates failed.
        return false
    }
}
