package com.lorvinex.gestoraudio.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lorvinex.gestoraudio.R
import com.lorvinex.gestoraudio.ui.components.MrcInfoCard
import com.lorvinex.gestoraudio.ui.components.MrcLevelCard
import com.lorvinex.gestoraudio.ui.components.MrcPrimaryButton
import com.lorvinex.gestoraudio.ui.components.MrcSecondaryButton
import com.lorvinex.gestoraudio.ui.components.MrcSquareToggle
import com.lorvinex.gestoraudio.ui.components.MrcStatusPill
import com.lorvinex.gestoraudio.ui.components.MrcSyncProgress
import com.lorvinex.gestoraudio.ui.components.MrcTab
import com.lorvinex.gestoraudio.ui.components.MrcTwoLineCard
import com.lorvinex.gestoraudio.ui.footer.FooterViewModel

// TV home layout: sync status, lock notice, player panel, info cards,
// action buttons, skip and footer sections, and the interval sheet.
@Composable
private fun HomeTv(
    ui: HomeUiState,
    status: SyncStatus,
    busy: Boolean,
    onOpenStore: () -> Unit,
    onOpenPlaylists: () -> Unit,
    onOpenTab: (MrcTab) -> Unit,
    viewModel: HomeViewModel,
    footerViewModel: FooterViewModel,
) {
    var showInterval by remember { mutableStateOf(false) }
    // The effect is keyed on the flag, so it runs once on each false-to-true change, meaning once
    // per sheet opening. Closing the sheet re-runs it, but the if skips the call.
    LaunchedEffect(showInterval) { if (showInterval) viewModel.onIntervalSheetOpened() }

    Column(Modifier.fillMaxSize()) {
        // The progress bar is only added while busy and has no weight, so the content below it
        // takes the rest of the height.
        if (busy) MrcSyncProgress()
        Column(
            Modifier.weight(1f).fillMaxWidth().padding(horizontal = 48.dp, vertical = 24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Status + banner.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                MrcStatusPill(status.label, status.kind)
                // The weight gives the banner all the width left after the pill.
                Box(Modifier.weight(1f)) {
                    StatusBanner(status, footerViewModel::syncNow, ui.lastSyncAt)
                }
            }
            LockBanner(ui)

            // Main: player (left) + infos/CTA (right).
            Row(
                Modifier.weight(1f).fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(24.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Weights 1.7 to 1 give the player about 63% of the row (1.7 / 2.7), before the
                // 24dp gap.
                PlayerPanel(ui, tv = true, modifier = Modifier.weight(1.7f).fillMaxHeight())
                Column(
                    modifier = Modifier.weight(1f).fillMaxHeight(),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    // "Minhas playlists" oculto no bloqueio.
                    if (!ui.locked) MrcInfoCard(
                        "MINHAS PLAYLISTS",
                        ui.playlistLabel.ifBlank { "—" },
                        Modifier.fillMaxWidth(),
                        titleSp = 13,
                        valueSp = 22,
                        onClick = onOpenPlaylists,
                        ctaLabel = "Escolher playlist",
                    )
                    // With no media, or while closed, the title falls back to "—" and the second
                    // line is left empty.
                    MrcTwoLineCard(
                        "MÚSICA A SEGUIR",
                        line1 = if (ui.hasMedia && !ui.closedNow) ui.nextTitle else "—",
                        line2 = if (ui.hasMedia && !ui.closedNow) nextSecondLine(ui) else "",
                        modifier = Modifier.fillMaxWidth(),
                        titleSp = 13,
                        line2Sp = 22,
                    )
                    // The weighted spacer pushes the buy button to the bottom of the right column.
                    Spacer(Modifier.weight(1f))
                    MrcPrimaryButton(
                        "Comprar Anúncio", onOpenStore, Modifier.fillMaxWidth(),
                        iconRes = R.drawable.ic_mrc_megaphone, height = 96.dp, sp = 24, tv = true,
                    )
                }
            }

            // Control bar.
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                MrcLevelCard("VOLUME DA MÚSICA", ui.userMusicPercent, viewModel::setUserMusic,
                    Modifier.width(240.dp), "Volume da música")
                MrcLevelCard("VOLUME DOS ANÚNCIOS", ui.userAdsPercent, viewModel::setUserAds,
                    Modifier.width(240.dp), "Volume dos anúncios")
                // The icon and label show the action a tap will take, so a paused state shows play
                // and "Retomar".
                MrcSquareToggle(
                    if (ui.paused) R.drawable.ic_mrc_play else R.drawable.ic_mrc_pause,
                    if (ui.paused) "Retomar" else "Pausar",
                    highlighted = ui.paused, onClick = viewModel::togglePause, contentDescription = "Pausar a programação",
                )
                // The weighted spacer pushes the remaining buttons to the right end of the bar.
                Spacer(Modifier.weight(1f))
                // Disabled while busy so a second sync cannot be started from this button while
                // one is running.
                MrcSecondaryButton("Atualizar", footerViewModel::syncNow, height = 56.dp, sp = 16,
                    enabled = !busy, iconRes = R.drawable.ic_mrc_refresh)
                MrcSecondaryButton("Intervalo: ${ui.insertionInterval}", { showInterval = true }, height = 56.dp, sp = 16)
                // Hidden while locked, like the playlists card above.
                if (!ui.locked) MrcSecondaryButton("Playlists", onOpenPlaylists, height = 56.dp, sp = 16,
                    iconRes = R.drawable.ic_mrc_playlist)
                MrcSecondaryButton("Programação", { onOpenTab(MrcTab.Programacao) },
                    height = 56.dp, sp = 16, iconRes = R.drawable.ic_mrc_calendar)
                MrcSecondaryButton("Anúncios", { onOpenTab(MrcTab.Biblioteca) },
                    height = 56.dp, sp = 16, iconRes = R.drawable.ic_mrc_megaphone)
                MrcSecondaryButton("Opções", { onOpenTab(MrcTab.Ajustes) },
                    height = 56.dp, sp = 16, iconRes = R.drawable.ic_mrc_sliders)
            }

            // Skip section + footer.
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(24.dp)) {
                SkipSection(ui, viewModel, tv = true)
                Spacer(Modifier.weight(1f))
                SyncFooter(ui)
            }
        }
    }
    if (showInterval) {
        // The sheet is drawn after the outer Column, so it is not placed in the screen's column
        // layout.
        IntervalSheet(
            current = ui.insertionInterval,
            notice = ui.intervalNotice,
            onSelect = viewModel::setInsertionInterval,
            onDismiss = { showInterval = false; viewModel.clearIntervalNotice() },
        )
    }
}
