package com.lorvinex.gestoraudio.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorvinex.gestoraudio.core.sync.SyncState
import com.lorvinex.gestoraudio.ui.components.MrcPillKind
import com.lorvinex.gestoraudio.ui.theme.GP
import org.koin.androidx.compose.koinViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun HomeScreen(
    onOpenSettings: () -> Unit,
    onRequestMicPermission: () -> Unit,
    onOpenAppSettings: () -> Unit,
    onExit: (() -> Unit)? = null,
    viewModel: HomeViewModel = koinViewModel()
) {
    val ui by viewModel.state.collectAsState()
    // Controls whether the microphone dialog is shown; the header and the fallback button both
    // open it.
    var access by remember { mutableStateOf(false) }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(GP.navyDeep, GP.background)
                )
            )
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp)
                .padding(top = 20.dp, bottom = 96.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            MrcHeader(
                network = ui.networkName,
                volume = ui.volume,
                onVolumeUp = { viewModel.volumeUp() },
                onVolumeDown = { viewModel.volumeDown() },
                onOpenAccess = { access = true }
            )

            Spacer(Modifier.height(20.dp))
            // Caps the logo height so the rest of the screen keeps its room.
            Box(Modifier.heightIn(max = 260.dp), contentAlignment = Alignment.Center) {
                StationLogo(online = ui.isOnline, busy = ui.playState == PlayState.BUFFERING)
            }

            Spacer(Modifier.height(12.dp))
            CurrentProgramCard(
                ui = ui,
                onReload = { viewModel.reloadSchedule() },
                onOpenSettings = onOpenSettings
            )

            Spacer(Modifier.height(18.dp))
            // `ui` here is the state from the last composition, so the check below sees the play
            // state from before `playPause()` takes effect.
            PlayerControl(
                ui = ui,
                onPlayPause = {
                    viewModel.playPause()
                    // Starting playback resets the voice boosts.
                    if (ui.playState != PlayState.PLAYING && ui.playState != PlayState.BUFFERING)
                        viewModel.resetVoiceBoosts()
                },
                onRepeatOff = { viewModel.repeatOff() },
                onRepeatOne = { viewModel.repeatOne() },
                onShuffleOff = { viewModel.shuffleOff() },
                onShuffleOn = { viewModel.shuffleOn() },
                onPrevious = { viewModel.previousMusic() },
                onNext = { viewModel.nextMusic() }
            )

            // This button only appears until access is granted; the header can still open the
            // dialog.
            if (!ui.accessGranted) {
                Spacer(Modifier.height(16.dp))
                SecondaryButton(text = "Permitir acesso", onClick = { access = true })
            }

            Spacer(Modifier.height(8.dp))
            SyncFooter(ui = ui)
        }
    }

    if (access) {
        // The dialog is closed before the permission request so it does not stay open behind the
        // system prompt.
        AccessDialog(
            onAllow = { access = false; onRequestMicPermission() },
            onDismiss = { access = false }
        )
    }
}

@Composable
private fun AccessDialog(onAllow: () -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onAllow) { Text("Permitir", color = GP.orange) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Agora não", color = GP.textSecondary) } },
        title = { Text("Permitir acesso ao microfone", color = GP.textPrimary) },
        text = {
            Text(
                "Usamos o microfone para melhorar a voz dos narradores, via processamento local " +
                    "no aparelho.\n\nSem esta permissão, a rádio funciona normalmente.\n\nVocê pode " +
                    "mudar esta opção nas configurações.",
                color = GP.textSecondary
            )
        },
        containerColor = GP.navy
    )
}

@Composable
private fun SyncFooter(ui: HomeUiState) {
    // A zero timestamp means no sync has happened yet; otherwise it is epoch milliseconds shown as
    // day/month and 24-hour time.
    val lastSync = when {
        ui.lastSyncAt == 0L -> "ainda não sincronizado"
        else -> SimpleDateFormat("dd/MM HH:mm", Locale.getDefault()).format(Date(ui.lastSyncAt))
    }
    // Zero means no next sync is known, and the footer then shows only the version.
    val nextSync = if (ui.nextSyncAt == 0L) null
    else SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(ui.nextSyncAt))
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            "Última sincronização: $lastSync",
            color = GP.textSecondary,
            fontSize = 12.sp,
            textAlign = TextAlign.Center
        )
        Text(
            buildString {
                if (nextSync != null) append("Próxima: $nextSync · ")
                append("Versão 1.40.2")
            },
            color = GP.textMuted,
            fontSize = 11.sp,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Status shown by the sync pill. `detail` and `showRetry` are only set for a failure, and `a11y`
 * is an optional spoken description that differs from the label.
 */
private data class SyncStatus(
    val label: String,
    val kind: MrcPillKind,
    val detail: String?,
    val showRetry: Boolean,
    val a11y: String? = null
)

/**
 * Branch order matters: a failure outranks being offline, and a download that is already playing
 * shows as connected before the progress text is built. Without a schedule or a pause the result
 * is still "Conectado".
 */
private fun syncStatus(ui: HomeUiState): SyncStatus = when {
    ui.syncState is SyncState.Failed -> SyncStatus(
        "Falha na sincronização", MrcPillKind.Error,
        "Exibindo as últimas informações válidas. A rádio segue com a programação já baixada.",
        true, "Não foi possível sincronizar"
    )
    /**
     * Either signal alone is enough: the sync reporting Offline, or the device having no network.
     */
    ui.syncState is SyncState.Offline || !ui.isOnline -> SyncStatus(
        "Sem conexão", MrcPillKind.Offline,
        "A rádio continua tocando do cache.",
        false, "Sem conexão com a internet"
    )
    /**
     * The explicit casts rely on the `is` check just before them in the same condition.
     */
    ui.syncState is SyncState.Downloading && (ui.syncState as SyncState.Downloading).playing ->
        SyncStatus("Conectado", MrcPillKind.Ok, null, false, null)
    ui.syncState is SyncState.Downloading ->
        SyncStatus("Sincronizando… ${(ui.syncState as SyncState.Downloading).done}/${(ui.syncState as SyncState.Downloading).total}", MrcPillKind.Neutral, null, false, null)
    /**
     * Downloading never reaches this branch, so in practice it covers Checking, Validating and
     * Applying.
     */
    ui.syncState.isBusy() -> SyncStatus("Sincronizando…", MrcPillKind.Neutral, null, false, null)
    ui.paused -> SyncStatus("Programação pausada", MrcPillKind.Neutral, null, false, null)
    ui.hasSchedule -> SyncStatus("Conectado", MrcPillKind.Ok, null, false, null)
    else -> SyncStatus("Conectado", MrcPillKind.Ok, null, false, null)
}

/**
 * True for every in-progress sync phase.
 */
private fun SyncState.isBusy(): Boolean =
    this is SyncState.Checking || this is SyncState.Downloading ||
        this is SyncState.Validating || this is SyncState.Applying
