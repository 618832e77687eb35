package com.lorvinex.gestoraudio.ui.home

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.lorvinex.gestoraudio.R
import com.lorvinex.gestoraudio.ui.components.MrcBanner
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
private fun LockBanner(ui: HomeUiState) {
    if (!ui.locked) return
    MrcBanner(
        text = ui.lockMessage,
        drawable = R.drawable.ic_mrc_warning,
        error = true,
        modifier = Modifier.fillMaxWidth(),
        contentDescription = ui.lockTitle.ifBlank { "Programação bloqueada" },
    )
}

@Composable
private fun StatusBanner(status: SyncStatus, onRetry: () -> Unit, lastSyncAt: Long) {
    // Statuses without banner text render nothing.
    val base = status.banner ?: return
    // Zero means no sync yet; formatting it would show the 1970 epoch date.
    val stamp = if (lastSyncAt == 0L) "--:--" else {
        SimpleDateFormat("dd/MM HH:mm", Locale.getDefault()).format(Date(lastSyncAt))
    }
    // Error banners drop the timestamp and offer a retry.
    MrcBanner(
        text = if (status.bannerError) base
        else "Última sincronização: $stamp. $base",
        drawable = if (status.bannerError) R.drawable.ic_mrc_warning else R.drawable.ic_mrc_wifi_off,
        error = status.bannerError,
        modifier = Modifier.fillMaxWidth(),
        actionLabel = if (status.bannerError) "Tentar de novo" else null,
        onAction = if (status.bannerError) onRetry else null,
        contentDescription = status.bannerTitle,
    )
}

/**
 * Order matters: CLOSED wins even while media plays, and a zero lastSyncAt means never synced, so
 * FIRST_SYNC comes before the schedule check. Missing media with a schedule means DOWNLOADING.
 */
private fun playbackState(ui: HomeUiState): PlaybackState = when {
    ui.closedNow -> PlaybackState.CLOSED
    !ui.hasMedia && ui.lastSyncAt == 0L -> PlaybackState.FIRST_SYNC
    !ui.hasMedia && !ui.hasSchedule -> PlaybackState.NO_SCHEDULE
    !ui.hasMedia -> PlaybackState.DOWNLOADING
    ui.isPlaying -> PlaybackState.PLAYING
    else -> PlaybackState.PAUSED
}
