package com.lorvinex.gestoraudio.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorvinex.gestoraudio.R
import com.lorvinex.gestoraudio.core.device.BluetoothLogic
import com.lorvinex.gestoraudio.core.device.ExternalSilencePolicy
import com.lorvinex.gestoraudio.ui.components.MrcInfoCard
import com.lorvinex.gestoraudio.ui.components.MrcLevelCard
import com.lorvinex.gestoraudio.ui.components.MrcPillKind
import com.lorvinex.gestoraudio.ui.components.MrcPrimaryButton
import com.lorvinex.gestoraudio.ui.components.MrcSquareToggle
import com.lorvinex.gestoraudio.ui.components.MrcSyncProgress
import com.lorvinex.gestoraudio.ui.components.MrcTwoLineCard
import com.lorvinex.gestoraudio.ui.footer.FooterViewModel
import com.lorvinex.gestoraudio.ui.theme.GP

@Composable
private fun HomePhone(
    ui: HomeUiState,
    status: SyncStatus,
    busy: Boolean,
    onOpenStore: () -> Unit,
    onOpenPlaylists: () -> Unit,
    viewModel: HomeViewModel,
    footerViewModel: FooterViewModel,
) {
    val context = LocalContext.current
    var showAccessDialog by remember { mutableStateOf(false) }
    var showInterval by remember { mutableStateOf(false) }

    // Keyed on showInterval, so it runs each time the sheet opens and does nothing when it closes.
    // Reopening the sheet calls onIntervalSheetOpened again.
    LaunchedEffect(showInterval) {
        if (showInterval) viewModel.onIntervalSheetOpened()
    }

    var showBluetooth by remember { mutableStateOf(false) }
    // The toggle calls refresh before opening the sheet, so the sheet starts from a fresh device
    // list and not the one from the last composition.
    val (bluetoothDevices, refreshBluetooth) = rememberBluetoothRows()

    // Pede o acesso UMA vez, na primeira abertura.
    // A flag `accessPrompted` vive no viewModel, não num remember local.
    LaunchedEffect(ui.silenceMode) {
        if (ui.silenceMode == ExternalSilencePolicy.Mode.NEEDS_ACCESS &&
            !viewModel.accessPrompted
        ) {
            // The flag is set before the dialog shows. If silenceMode later returns to
            // NEEDS_ACCESS, the effect runs again but does not reopen the dialog; the helper text
            // and toggle remain the only ways back.
            viewModel.accessPrompted = true
            showAccessDialog = true
        }
    }

    // O conteúdo rola; o banner de progresso fica FORA do scroll.
    Column(Modifier.fillMaxSize()) {
        // Shown only while busy. Because the scroll column below takes the remaining height, the
        // banner stays fixed at the top.
        if (busy) MrcSyncProgress()
        Column(
        Modifier
            .weight(1f)
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        StatusRow(
            status = status,
            busy = busy,
            // null quando o aparelho não suporta o silêncio externo.
            silence = if (ui.silenceMode == ExternalSilencePolicy.Mode.UNSUPPORTED) {
                null
            } else {
                // NEEDS_ACCESS and any mode other than ACTIVE show the toggle as off; only
                // UNSUPPORTED hides it.
                ui.silenceMode == ExternalSilencePolicy.Mode.ACTIVE
            },
            onSilence = {
                // Sem acesso, o toggle vira atalho pro diálogo.
                val needsAccess = viewModel.toggleExternalSilence()
                if (needsAccess) showAccessDialog = true
            },
            interval = ui.insertionInterval,
            onInterval = { showInterval = true },
            btConnected = BluetoothLogic.anyConnected(bluetoothDevices.value),
            onBluetooth = {
                refreshBluetooth()
                showBluetooth = true
            },
        )
        StatusBanner(status, onRetry = footerViewModel::syncNow, lastSyncAt = ui.lastSyncAt)
        LockBanner(ui)
        // takeIf passes a null onSkip when there is no media or the venue is closed now, so the
        // panel gets no skip action in those states.
        PlayerPanel(
            ui,
            tv = false,
            onSkip = viewModel::skipNext.takeIf { ui.hasMedia && !ui.closedNow },
        )
        // Uses the same condition as onSkip, so the hint only appears when skipping is possible;
        // an empty hint hides it.
        if (ui.hasMedia && !ui.closedNow && ui.skipHint.isNotEmpty()) {
            Text(
                ui.skipHint,
                modifier = Modifier.padding(horizontal = 4.dp),
                color = GP.textSecondary,
                fontSize = 12.sp,
            )
        }
        // Only Offline and Error hide track info; any other status kind still shows the next
        // title.
        val unavailable = status.kind == MrcPillKind.Offline ||
            status.kind == MrcPillKind.Error
        // Playlist e Próxima música lado a lado; IntrinsicSize.Min iguala a altura dos cards.
        Row(
            Modifier.height(IntrinsicSize.Min),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // When locked, the playlist card is left out and the next-song card's weight(1f) lets
            // it fill the whole row.
            if (!ui.locked) MrcInfoCard(
                label = "PLAYLISTS",
                value = ui.playlistLabel.ifBlank { "—" },
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
                onClick = onOpenPlaylists,
                clickHint = "Minhas playlists: trocar a playlist",
                showChevron = true,
            )
            MrcTwoLineCard(
                label = "PRÓXIMA MÚSICA",
                line1 = when {
                    // Indisponível nunca promete faixa.
                    unavailable -> "Informação indisponível"
                    ui.hasMedia && !ui.closedNow -> ui.nextTitle
                    else -> "—"
                },
                line2 = if (!unavailable && ui.hasMedia && !ui.closedNow) {
                    // The second line is filled only when line1 shows a real title, so "—" and the
                    // unavailable text never get a subtitle.
                    nextSecondLine(ui)
                } else {
                    ""
                },
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
            )
        }
        NextAdLine(ui, unavailable)
        MrcPrimaryButton(
            text = "Comprar Anúncio",
            iconRes = R.drawable.ic_mrc_megaphone,
            onClick = onOpenStore,
            modifier = Modifier.fillMaxWidth(),
            prominent = true,
        )
        // Volume da música ao lado do botão de atualizar.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            MrcLevelCard(
                label = "VOLUME DA MÚSICA",
                percent = ui.userMusicPercent,
                onPercentChange = viewModel::setUserMusic,
                modifier = Modifier.weight(1f),
                contentDescription = "Volume da música",
            )
            // Só sincroniza se não houver sincronização em curso.
            MrcSquareToggle(
                icon = R.drawable.ic_mrc_refresh,
                highlighted = busy,
                onClick = {
                    if (!busy) footerViewModel.syncNow()
                },
                contentDescription = "Atualizar programação agora",
                label = "Atualizar",
            )
        }
        // Shown for the same mode that makes the silence toggle open the dialog, giving a second
        // way to reach it.
        if (ui.silenceMode == ExternalSilencePolicy.Mode.NEEDS_ACCESS) {
            // Texto de apoio clicável que abre o diálogo de acesso.
            Text(
                "Para silenciar ligações e notificações, permita o acesso ao Não perturbe.",
                modifier = Modifier
                    .padding(horizontal = 4.dp)
                    .clickable(role = Role.Button) { showAccessDialog = true },
                color = GP.textSecondary,
                fontSize = 12.sp,
            )
        }
        // Volume dos anúncios ao lado do pause, que o acompanha na linha de baixo.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            MrcLevelCard(
                label = "VOLUME DOS ANÚNCIOS",
                percent = ui.userAdsPercent,
                onPercentChange = viewModel::setUserAds,
                modifier = Modifier.weight(1f),
                contentDescription = "Volume dos anúncios",
            )
            // Alterna a pausa da programação.
            MrcSquareToggle(
                icon = if (ui.paused) R.drawable.ic_mrc_play else R.drawable.ic_mrc_pause,
                highlighted = ui.paused,
                onClick = viewModel::togglePause,
                contentDescription = "Pausar a programação",
                label = if (ui.paused) "Retomar" else "Pausar",
            )
        }
    }
    }

    // Drawn after the outer Column, so the dialog sits outside the scroll area and is not clipped
    // by it.
    if (showAccessDialog) {
        AccessDialog(
            onAllow = {
                showAccessDialog = false
                try {
                    // startActivity throws when no activity resolves the intent. The dialog is
                    // already closed by then, so a failure leaves the screen as it was.
                    context.startActivity(viewModel.accessSettingsIntent())
                } catch (_: Exception) {
                    // Aparelho sem a tela de configurações: ignora.
                }
            },
            onDismiss = { showAccessDialog = false },
        )
    }

    if (showInterval) {
        IntervalSheet(
            minutes = ui.insertionInterval,
            notice = ui.intervalNotice,
            onSelect = viewModel::setInsertionInterval,
            onDismiss = {
                showInterval = false
                viewModel.clearIntervalNotice()
            },
        )
    }

    if (showBluetooth) {
        BluetoothSheet(
            rows = bluetoothDevices.value,
            onRefresh = refreshBluetooth,
            onDismiss = { showBluetooth = false },
        )
    }
}
