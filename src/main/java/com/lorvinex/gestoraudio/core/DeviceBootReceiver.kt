package com.lorvinex.gestoraudio.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import com.lorvinex.gestoraudio.core.playback.AudioPlayerService
import com.lorvinex.gestoraudio.ui.MainActivity

/**
 * Ao ligar o dispositivo: limpa a pausa da programação, sobe o serviço de áudio
 * e abre a UI, sem o operador ter de tocar no tablet.
 */
class DeviceBootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Broadcasts with no action are ignored. Both action strings are treated as a finished
        // boot.
        val action = intent.action ?: return
        if (action != Intent.ACTION_BOOT_COMPLETED &&
            action != "android.intent.action.QUICKBOOT_POWERON"
        ) return

        // The application context is used because the receiver's own context is only valid during
        // onReceive.
        val appCtx = context.applicationContext

        // Remove a pausa da programação para as playlists voltarem após o boot.
        try {
            // The file and key names must match where the pause is stored. Each step has its own
            // try, so a failure in one never skips the next.
            appCtx.getSharedPreferences("gestor_audio_settings", Context.MODE_PRIVATE)
                .edit().remove("programming_paused_at").apply()
        } catch (_: Exception) { /* best-effort */ }

        // 1) Arranque do serviço de áudio, só abaixo do API 35.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            try {
                // From API 35 on, the service is not started here. It then starts when the app is
                // opened.
                appCtx.startService(Intent(appCtx, AudioPlayerService::class.java))
            } catch (_: Exception) { /* começa quando o utilizador abrir o app */ }
        }

        // 2) Abre a UI para o operador ter visibilidade do estado após o arranque.
        try {
            // NEW_TASK is required to start an activity from a non-activity context.
            appCtx.startActivity(
                Intent(appCtx, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (_: Exception) { /* começa quando o utilizador abrir o app */ }
    }
}
