/*
 * Builds the home screen of the audio player from a HomeViewModel and a FooterViewModel.
 * HomeScreen collects both state flows and derives a sync status and a busy flag. It then picks
 * HomeTv or HomePhone, and each layout is assembled from the private sections further down. Two
 * pure functions decide what those sections show: syncStatus sets the pill and banner, and
 * playbackState sets the player panel message. User actions are not handled here; they go back to
 * the view models as method references. Dialog and sheet visibility live in local remembered state
 * of each layout, while the one-time access prompt flag lives on the view model.
 */
package com.lorvinex.gestoraudio.ui.home

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.lorvinex.gestoraudio.BuildConfig
import com.lorvinex.gestoraudio.R
import com.lorvinex.gestoraudio.core.device.BluetoothLogic
import com.lorvinex.gestoraudio.core.device.ExternalSilencePolicy
import com.lorvinex.gestoraudio.core.playback.ManualSkipPolicy
import com.lorvinex.gestoraudio.core.sync.SyncState
import com.lorvinex.gestoraudio.ui.components.MrcBadge
import com.lorvinex.gestoraudio.ui.components.MrcBanner
import com.lorvinex.gestoraudio.ui.components.MrcEqualizer
import com.lorvinex.gestoraudio.ui.components.MrcIconButton
import com.lorvinex.gestoraudio.ui.components.MrcInfoCard
import com.lorvinex.gestoraudio.ui.components.MrcLevelCard
import com.lorvinex.gestoraudio.ui.components.MrcMarqueeText
import com.lorvinex.gestoraudio.ui.components.MrcPillKind
import com.lorvinex.gestoraudio.ui.components.MrcPrimaryButton
import com.lorvinex.gestoraudio.ui.components.MrcSecondaryButton
import com.lorvinex.gestoraudio.ui.components.MrcSquareToggle
import com.lorvinex.gestoraudio.ui.components.MrcStatusPill
import com.lorvinex.gestoraudio.ui.components.MrcSyncProgress
import com.lorvinex.gestoraudio.ui.components.MrcTab
import com.lorvinex.gestoraudio.ui.components.MrcTwoLineCard
import com.lorvinex.gestoraudio.ui.components.mrcTypeLabel
import com.lorvinex.gestoraudio.ui.components.tvFocus
import com.lorvinex.gestoraudio.ui.footer.FooterViewModel
import com.lorvinex.gestoraudio.ui.theme.GP
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// Collects the home and footer state and chooses the TV or phone layout.
@Composable
fun HomeScreen(
    onOpenStore: () -> Unit = {},
    onOpenPlaylists: () -> Unit = {},
    onOpenTab: (MrcTab) -> Unit = {},
    viewModel: HomeViewModel = hiltViewModel(),
    footerViewModel: FooterViewModel = hiltViewModel()
) {
    val ui by viewModel.uiState.collectAsState()
    val footerUi by footerViewModel.uiState.collectAsState()
    // A smallest screen width of at least 600 dp selects the TV layout. Because it uses the
    // smallest width, rotating the device never switches layouts.
    val isTv = LocalConfiguration.current.smallestScreenWidthDp >= 600
    // Busy when either the home sync state is in a working phase or the footer reports a sync.
    // Both layouts use it for the progress bar and the refresh control.
    val isBusy = ui.syncState.isBusy() || footerUi.isSyncing
    // Recomputed on every recomposition from the latest state and passed unchanged to whichever
    // layout is chosen.
    val syncStatus = syncStatus(ui)

    if (isTv) {
        // TV receives onOpenTab for its shortcut buttons; the phone layout does not take it.
        HomeTv(
            ui = ui,
            status = syncStatus,
            busy = isBusy,
            onOpenStore = onOpenStore,
            onOpenPlaylists = onOpenPlaylists,
            onOpenTab = onOpenTab,
            viewModel = viewModel,
            footerViewModel = footerViewModel
        )
    } else {
        HomePhone(
            ui = ui,
            status = syncStatus,
            busy = isBusy,
            onOpenStore = onOpenStore,
            onOpenPlaylists = onOpenPlaylists,
            viewModel = viewModel,
            footerViewModel = footerViewModel
        )
    }
}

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
    // Captured here so the dialog's Allow handler, which runs outside composition, can start the
    // settings activity.
    val context = LocalContext.current
    var showAccessDialog by remember { mutableStateOf(false) }
    var showInterval by remember { mutableStateOf(false) }

    // Keyed on the flag, so it runs again on each open and close. The view model is notified only
    // on the transition to open; the initial false run does nothing.
    LaunchedEffect(showInterval) {
        if (showInterval) viewModel.onIntervalSheetOpened()
    }

    var showBluetooth by remember { mutableStateOf(false) }
    // Returns the current device rows as a State read through .value, plus a function that
    // refreshes them.
    val (bluetoothDevices, refreshBluetooth) = rememberBluetoothRows()

    // Pede o acesso UMA vez, na primeira abertura.
    // A flag `accessPrompted` vive no viewModel, não num remember local.
    LaunchedEffect(ui.silenceMode) {
        // Keyed on silenceMode, so the check runs again whenever the mode changes, for example
        // back to NEEDS_ACCESS.
        if (ui.silenceMode == ExternalSilencePolicy.Mode.NEEDS_ACCESS &&
            !viewModel.accessPrompted
        ) {
            // The flag is set before the dialog opens, so a later run of this effect in the same
            // mode will not prompt a second time.
            viewModel.accessPrompted = true
            showAccessDialog = true
        }
    }

    // O conteúdo rola; o banner de progresso fica FORA do scroll.
    Column(Modifier.fillMaxSize()) {
        // Placed before the weighted scrolling column, so the bar takes its own height and the
        // column gets the rest.
        if (busy) MrcSyncProgress()
        // weight(1f) gives the scrolling column a bounded height inside the outer column, which
        // verticalScroll needs to scroll instead of growing without limit.
        Column(
        Modifier
            .weight(1f)
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Silence is tri-state. Null hides the button, true marks it active, and any other
        // supported mode, including NEEDS_ACCESS, shows it inactive.
        StatusRow(
            status = status,
            busy = busy,
            // null quando o aparelho não suporta o silêncio externo.
            silence = if (ui.silenceMode == ExternalSilencePolicy.Mode.UNSUPPORTED) {
                // A null here makes StatusRow leave the silence button out entirely.
                null
            } else {
                // True only in ACTIVE. NEEDS_ACCESS and any other supported mode give false, so
                // the button still shows as inactive.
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
        // Retry is wired to the footer's sync, not the home view model. The last sync time feeds
        // the offline banner's timestamp.
        StatusBanner(status, onRetry = footerViewModel::syncNow, lastSyncAt = ui.lastSyncAt)
        // Draws nothing unless the programme is locked.
        LockBanner(ui)
        // takeIf passes null when there is no media or the venue is closed. The panel then draws
        // no skip button and reserves no space for it.
        PlayerPanel(
            ui,
            tv = false,
            onSkip = viewModel::skipNext.takeIf { ui.hasMedia && !ui.closedNow },
        )
        // Uses the same condition as onSkip above, so the hint appears only while the skip button
        // does.
        if (ui.hasMedia && !ui.closedNow && ui.skipHint.isNotEmpty()) {
            Text(
                ui.skipHint,
                modifier = Modifier.padding(horizontal = 4.dp),
                color = GP.textSecondary,
                fontSize = 12.sp,
            )
        }
        // True for the Offline and Error pills from syncStatus. In those states the next-track
        // card and the next-ad line show a placeholder instead of stale data.
        val unavailable = status.kind == MrcPillKind.Offline ||
            status.kind == MrcPillKind.Error
        // Playlist e Próxima música lado a lado; IntrinsicSize.Min iguala a altura dos cards.
        Row(
            Modifier.height(IntrinsicSize.Min),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // When locked, the playlist card is left out and the next-track card's weight makes it
            // fill the row alone.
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
            // For example, a failed sync with media playing still reads "Informação indisponível"
            // with an empty second line, because unavailable is checked first.
            MrcTwoLineCard(
                label = "PRÓXIMA MÚSICA",
                line1 = when {
                    // Indisponível nunca promete faixa.
                    unavailable -> "Informação indisponível"
                    // When closed or without media, the card falls through to a dash.
                    ui.hasMedia && !ui.closedNow -> ui.nextTitle
                    else -> "—"
                },
                line2 = if (!unavailable && ui.hasMedia && !ui.closedNow) {
                    // Music shows the next artist; any other type shows its type label.
                    nextSecondLine(ui)
                } else {
                    ""
                },
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
            )
        }
        // The same unavailable flag forces the placeholder line even when no ad title is known.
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
            // Moving the level calls setUserMusic directly; the card itself keeps no state.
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
        // Shown only while access is missing, as a second way into the same dialog the silence
        // button opens.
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
            // Same pattern as the music level, routed to setUserAds.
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

    // Rendered outside the Column, so the dialog does not depend on scroll position.
    if (showAccessDialog) {
        // The dialog closes before the settings screen starts, so it is not still open when the
        // user comes back.
        AccessDialog(
            onAllow = {
                showAccessDialog = false
                try {
                    // The intent comes from the view model; a failure to start it is swallowed
                    // below and the dialog stays closed.
                    context.startActivity(viewModel.accessSettingsIntent())
                } catch (_: Exception) {
                    // Aparelho sem a tela de configurações: ignora.
                }
            },
            onDismiss = { showAccessDialog = false },
        )
    }

    // Closing clears the interval notice, so a message from this session is not shown the next
    // time the sheet opens.
    if (showInterval) {
        IntervalSheet(
            current = ui.insertionInterval,
            notice = ui.intervalNotice,
            onPick = viewModel::setInsertionInterval,
            onClose = {
                showInterval = false
                viewModel.clearIntervalNotice()
            },
        )
    }

    // Gets the same rows and refresh function as the button's connected check, so both read one
    // source.
    if (showBluetooth) {
        BluetoothSheet(
            rows = bluetoothDevices.value,
            onRefresh = refreshBluetooth,
            onDismiss = { showBluetooth = false },
        )
    }
}

/**
 * Draws the large player card. Its background, border and glow switch to the green commercial
 * style only while an ad is actually playing. The message or track details come from
 * playbackState, and an optional skip button sits in the bottom-right corner when onSkip is given.
 */
@Composable
private fun PlayerPanel(
    ui: HomeUiState,
    tv: Boolean,
    modifier: Modifier = Modifier,
    onSkip: (() -> Unit)? = null
) {
    // The corner radius is larger on TV to match the larger padding and type.
    val shape = RoundedCornerShape(if (tv) 32.dp else 26.dp)
    // Needs all three conditions. A paused commercial, or one while closed, uses the normal navy
    // gradient.
    val commercial = ui.isCommercial && ui.isPlaying && !ui.closedNow
    // The two gradients differ only in colours; both run linearly across the whole box.
    val background = if (commercial) Brush.linearGradient(listOf(GP.Green.copy(alpha = .34f), GP.Navy)) else Brush.linearGradient(listOf(Color(0xFF12426B), GP.Navy, Color(0xFF08233B)))
    // Modifier order matters here. The shadow is applied before clip with clip = false, so the
    // glow stays outside the rounded shape, and the border is drawn after the background so it
    // sits on top.
    Box(
        modifier
            .fillMaxWidth()
            .then(if (commercial) Modifier.shadow(18.dp, shape, clip = false, ambientColor = GP.Green, spotColor = GP.Green) else Modifier)
            .clip(shape)
            .background(background)
            .border(if (commercial) 2.dp else 1.dp, if (commercial) GP.Green else GP.Green.copy(alpha = .35f), shape)
    ) {
        // Fills the box behind the text column, which is drawn after it and so appears above it.
        Canvas(Modifier.matchParentSize()) { drawPlayerPanelBackdrop() }
        // The column is declared before the skip Box, so the button is drawn over it when the two
        // overlap.
        Column(Modifier.padding(if (tv) 36.dp else 20.dp), verticalArrangement = Arrangement.spacedBy(14.dp), horizontalAlignment = Alignment.Start) {
            // For example, no media with lastSyncAt 0 gives FIRST_SYNC even if no schedule is
            // assigned yet.
            when (playbackState(ui)) {
                // The detail line falls back to a generic closed message when no opening time is
                // known.
                PlaybackState.CLOSED -> Message(
                    "FORA DO HORÁRIO",
                    "Rádio em pausa",
                    if (ui.opensAt.isNotBlank()) "Retoma às ${ui.opensAt}" else "Fora do horário de funcionamento",
                    tv
                )
                PlaybackState.FIRST_SYNC -> Message("CONECTANDO", "Sincronizando…", "Baixando a programação pela primeira vez. Mantenha o aparelho conectado à internet.", tv)
                PlaybackState.NO_SCHEDULE -> Message("SEM PROGRAMAÇÃO", "Nenhuma programação atribuída", "Acesse o painel e atribua uma programação a este player.", tv)
                PlaybackState.DOWNLOADING -> Message("PREPARANDO", "Baixando os áudios…", "Isso pode levar alguns minutos. A rádio inicia automaticamente.", tv)
                // Both share the track layout; only the badge text and the equalizer animation
                // differ.
                PlaybackState.PAUSED, PlaybackState.PLAYING -> {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Badge priority: not playing gives PAUSADO first, then commercial gives
                        // INSERÇÃO COMERCIAL, otherwise TOCANDO AGORA.
                        MrcBadge(if (!ui.isPlaying) "PAUSADO" else if (ui.isCommercial) "INSERÇÃO COMERCIAL" else "TOCANDO AGORA", commercial, if (tv) 15 else 11)
                        Spacer(Modifier.weight(1f))
                        // The equalizer is passed isPlaying, so it follows playback rather than
                        // the badge text.
                        MrcEqualizer(ui.isPlaying, GP.Green, size = if (tv) 32.dp else 22.dp)
                    }
                    val title = ui.currentTitle
                    val artist = ui.currentArtist
                    // Leaves room on the right for the skip button when it is shown
                    Column(
                        Modifier.padding(end = if (onSkip != null) 52.dp else 0.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Marquee text lets long titles scroll instead of wrapping, keeping the
                        // panel height steady.
                        MrcMarqueeText(title, color = GP.TextPrimary, fontSize = (if (tv) 56 else 26).sp, fontWeight = FontWeight.ExtraBold, lineHeight = (if (tv) 62 else 30).sp)
                        // A commercial always shows its type label, even when an artist is set;
                        // music with a blank artist falls back to the label too.
                        MrcMarqueeText(if (artist.isNotBlank() && !ui.isCommercial) artist else ui.currentType.mrcTypeLabel(), color = GP.TextTertiary, fontSize = if (tv) 22.sp else 14.sp, fontWeight = FontWeight.Medium)
                    }
                }
                else -> {}
            }
        }
        // Only the phone passes onSkip, so the TV panel never draws this button.
        if (onSkip != null) {
            // Disabled both when the view model forbids skipping and while a skip is in progress,
            // which blocks double taps.
            val canSkip = ui.canSkip && !ui.skipBusy
            val skipShape = CircleShape
            // tvFocus is applied before clip, presumably so any focus decoration it adds is not
            // clipped; the clickable comes last so the whole 44 dp circle is the touch target.
            Box(
                Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = 16.dp, bottom = 16.dp)
                    .size(44.dp)
                    .tvFocus(skipShape)
                    .clip(skipShape)
                    .background(Color.White.copy(alpha = .06f))
                    .border(1.dp, Color.White.copy(alpha = .16f), skipShape)
                    .clickable(
                        enabled = canSkip,
                        onClickLabel = if (ui.skipBusy) "Trocando de faixa…" else "Próxima faixa",
                        role = Role.Button,
                        onClick = onSkip
                    ),
                contentAlignment = Alignment.Center
            ) {
                // The icon dims to half opacity when disabled. Its description matches the click
                // label, so screen readers announce the busy state.
                Icon(
                    painter = painterResource(R.drawable.ic_mrc_skip_next),
                    contentDescription = if (ui.skipBusy) "Trocando de faixa…" else "Próxima faixa",
                    tint = Color.White.copy(alpha = if (canSkip) 1f else 0.5f),
                    modifier = Modifier.size(20.dp)
                )
            }
        }
    }
}

/**
 * Emits three Text calls without its own container, so they stack inside the caller's Column and
 * use its 14 dp spacing.
 */
@Composable
private fun Message(label: String, title: String, detail: String, tv: Boolean) {
    Text(label, color = GP.Green, fontSize = if (tv) 15.sp else 11.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = 1.6.sp)
    Text(title, color = GP.TextPrimary, fontSize = if (tv) 44.sp else 24.sp, fontWeight = FontWeight.ExtraBold)
    Text(detail, color = GP.TextTertiary, fontSize = if (tv) 20.sp else 14.sp, fontWeight = FontWeight.Medium)
}

/** Segunda linha da próxima faixa. */
private fun nextSecondLine(ui: HomeUiState): String = if (ManualSkipPolicy.isMusic(ui.nextType)) ui.nextArtist else mrcTypeLabel(ui.nextType)

/**
 * TV-only skip control placed under the control bar, with the hint text below the button.
 */
@Composable
private fun SkipSection(ui: HomeUiState, viewModel: HomeViewModel, tv: Boolean = false) {
    // Sem mídia ou fora do horário a seção não é exibida.
    if (!ui.hasMedia || ui.closedNow) return
    Column(
        modifier = if (tv) Modifier else Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = if (tv) Alignment.Start else Alignment.CenterHorizontally,
    ) {
        // Enabled only by canSkip; skipBusy changes the label to Trocando… but does not disable
        // the button by itself.
        MrcSecondaryButton(if (ui.skipBusy) "Trocando…" else "Próxima música", { viewModel.skipNext() }, modifier = if (tv) Modifier else Modifier.fillMaxWidth(), enabled = ui.canSkip, height = if (tv) 56.dp else 48.dp)
        // Emite o hint só quando há mensagem.
        if (ui.skipHint.isNotEmpty()) {
            // Centred on the phone style and start-aligned on TV, matching the column alignment
            // chosen above.
            Text(ui.skipHint, color = GP.TextSecondary, fontSize = if (tv) 14.sp else 12.sp, textAlign = if (tv) TextAlign.Start else TextAlign.Center, modifier = Modifier.padding(top = 6.dp))
        }
    }
}

/**
 * A thin wrapper that sends both buttons and outside taps to the caller; it keeps no state of its
 * own.
 */
@Composable
private fun AccessDialog(onAllow: () -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onAllow) { Text("Permitir", color = GP.green) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Agora não", color = GP.textSecondary) } },
        title = { Text("Permitir acesso ao Não perturbe", color = GP.textPrimary) },
        text = {
            Text(
                "Para silenciar ligações e notificações enquanto a rádio toca, o aplicativo precisa " +
                    "de acesso ao Não perturbe.\n\nSem esta permissão, a rádio funciona normalmente.\n\nVocê pode " +
                    "mudar esta opção nas configurações.",
                color = GP.textSecondary
            )
        },
        containerColor = GP.navy
    )
}

/**
 * Shows when the last sync happened and when the next one is due, plus the app version.
 */
@Composable
private fun SyncFooter(ui: HomeUiState) {
    // A value of 0 means no sync has ever finished; any other value is read as epoch milliseconds
    // in the device locale.
    val lastSync = when {
        ui.lastSyncAt == 0L -> "ainda não sincronizado"
        else -> SimpleDateFormat("dd/MM HH:mm", Locale.getDefault()).format(Date(ui.lastSyncAt))
    }
    // When nextSyncAt is 0, the "Próxima" part is omitted below and only the version line remains.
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
                // For example, a set next time gives "Próxima: HH:mm · Versão …" on one line.
                if (nextSync != null) append("Próxima: $nextSync · ")
                append("Versão ${BuildConfig.VERSION_NAME}")
            },
            color = GP.textMuted,
            fontSize = 11.sp,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Branch order sets priority: a failure beats being offline, and both beat any download or busy
 * state. Only the Failed and Offline branches pass banner text, so only they make StatusBanner
 * draw anything.
 */
private fun syncStatus(ui: HomeUiState): SyncStatus = when {
    // Reported as an error with a banner flag that StatusBanner turns into a retry action.
    ui.syncState is SyncState.Failed -> SyncStatus(
        "Falha na sincronização", MrcPillKind.Error,
        "Exibindo as últimas informações válidas. A rádio segue com a programação já baixada.",
        true, "Não foi possível sincronizar"
    )
    // The offline pill appears when the sync state says Offline or the view model reports no
    // connection, even if the sync state is something else.
    ui.syncState is SyncState.Offline || !ui.isOnline -> SyncStatus(
        "Sem conexão", MrcPillKind.Offline,
        "A rádio continua tocando do cache.",
        false, "Sem conexão com a internet"
    )
    /**
     * The smart casts rely on the `is` check just before them in the same condition.
     */
    ui.syncState is SyncState.Downloading && ui.syncState.playing ->
        SyncStatus("Conectado", MrcPillKind.Ok, null, false, null)
    // Shows progress as done/total, for example 3/10, while a download runs and nothing is playing
    // yet.
    ui.syncState is SyncState.Downloading ->
        SyncStatus("Sincronizando… ${ui.syncState.done}/${ui.syncState.total}", MrcPillKind.Neutral, null, false, null)
    // Covers the remaining busy phases: Checking, Validating and Applying.
    ui.syncState.isBusy() -> SyncStatus("Sincronizando…", MrcPillKind.Neutral, null, false, null)
    // Checked after the busy cases, so a paused player that is syncing shows Sincronizando…
    // instead.
    ui.paused -> SyncStatus("Programação pausada", MrcPillKind.Neutral, null, false, null)
    // Both this and the fallback give the same connected pill, so the result does not depend on
    // hasSchedule.
    ui.hasSchedule -> SyncStatus("Conectado", MrcPillKind.Ok, null, false, null)
    else -> SyncStatus("Conectado", MrcPillKind.Ok, null, false, null)
}

/**
 * Exactly four states count as busy; any other state, Failed and Offline included, is not. Both
 * the progress bar and syncStatus rely on it.
 */
private fun SyncState.isBusy(): Boolean =
    this is SyncState.Checking || this is SyncState.Downloading ||
        this is SyncState.Validating || this is SyncState.Applying

// =====================================================================
//  Pill de status + controles (intervalo, silêncio, bluetooth)
// =====================================================================

/**
 * Linha de status da HOME: pill de status (ocupa o espaço restante) +
 * botão de intervalo, botão de silêncio (quando o estado é conhecido) e
 * botão de Bluetooth, todos na mesma linha.
 */
@Composable
private fun StatusRow(
    status: SyncStatus,
    busy: Boolean,
    silence: Boolean?,
    onSilence: () -> Unit,
    interval: Int,
    onInterval: () -> Unit,
    btConnected: Boolean,
    onBluetooth: () -> Unit,
) {
    // The outer row splits the width between the weighted pill box and a fixed-width group of
    // controls.
    Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Pill de status ocupa o espaço restante na linha.
        // Align(TopStart) mantém a pill no topo da caixa
        // em vez de ser esticada verticalmente.
        Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
            // The pill is wrapped in a Box so the weight applies to the box and the pill keeps its
            // natural size.
            MrcStatusPill(status.label, status.kind)
        }

        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Chip de intervalo da sincronização automática, pareado com
            // o de silêncio e bluetooth nesta linha.
            MrcIntervalButton(interval, onInterval)
            // Botão de "silenciar" só aparece quando o estado é conhecido
            // (silence != null).
            if (silence != null) {
                // active mirrors the silence flag, so the button shows highlighted while calls and
                // notifications are silenced.
                MrcIconButton(
                    iconRes = R.drawable.ic_mrc_volume_off,
                    contentDescription = if (silence) "Ativar som: ligações e notificações estão silenciadas" else "Silenciar ligações e notificações",
                    onClick = onSilence,
                    active = silence,
                )
            }
            // Always shown; btConnected only changes how the button looks, and tapping opens the
            // device sheet either way.
            MrcBluetoothButton(btConnected, onBluetooth)
        }
    }
}

/**
 * Warning banner shown while the programme is locked.
 */
@Composable
private fun LockBanner(ui: HomeUiState) {
    // An early return makes this a no-op in the unlocked state.
    if (!ui.locked) return
    // The message is the visible text; the title serves only as the accessibility description,
    // with a fixed fallback when blank.
    MrcBanner(
        text = ui.lockMessage,
        drawable = R.drawable.ic_mrc_warning,
        error = true,
        modifier = Modifier.fillMaxWidth(),
        contentDescription = ui.lockTitle.ifBlank { "Programação bloqueada" },
    )
}

/**
 * Turns a SyncStatus into a banner, or nothing when it carries no banner text.
 */
@Composable
private fun StatusBanner(status: SyncStatus, onRetry: () -> Unit, lastSyncAt: Long) {
    // The elvis return makes every status without banner text draw nothing.
    val base = status.banner ?: return
    // A lastSyncAt of 0 shows --:-- instead of formatting the epoch start.
    val stamp = if (lastSyncAt == 0L) "--:--" else {
        SimpleDateFormat("dd/MM HH:mm", Locale.getDefault()).format(Date(lastSyncAt))
    }
    // An error banner shows its text alone with a warning icon and a retry action. Otherwise the
    // text gets a last-sync prefix and a wifi-off icon; for example, with lastSyncAt 0 it starts
    // with "Última sincronização: --:--.".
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
 * Order decides ties: closed wins over everything, and with no media a never-synced player shows
 * FIRST_SYNC before the schedule is checked. With media, only isPlaying separates PLAYING from
 * PAUSED.
 */
private fun playbackState(ui: HomeUiState): PlaybackState = when {
    ui.closedNow -> PlaybackState.CLOSED
    // A lastSyncAt of 0 is the same "never synced" marker the footer and banners use.
    !ui.hasMedia && ui.lastSyncAt == 0L -> PlaybackState.FIRST_SYNC
    !ui.hasMedia && !ui.hasSchedule -> PlaybackState.NO_SCHEDULE
    // No media, but there has been a sync and a schedule exists, so the audio files are taken to
    // be still downloading.
    !ui.hasMedia -> PlaybackState.DOWNLOADING
    ui.isPlaying -> PlaybackState.PLAYING
    else -> PlaybackState.PAUSED
}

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
    // Same open-notify pattern as the phone layout. This layout has no silence, access dialog or
    // Bluetooth controls.
    var showInterval by remember { mutableStateOf(false) }
    LaunchedEffect(showInterval) { if (showInterval) viewModel.onIntervalSheetOpened() }

    // No vertical scroll on TV. The middle row takes weight(1f), so everything must fit on one
    // screen.
    Column(Modifier.fillMaxSize()) {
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
                // On TV the pill and banner share one row, and the banner fills whatever width the
                // pill leaves.
                MrcStatusPill(status.label, status.kind)
                Box(Modifier.weight(1f)) {
                    StatusBanner(status, footerViewModel::syncNow, ui.lastSyncAt)
                }
            }
            // Shown above the main row whenever the programme is locked.
            LockBanner(ui)

            // Main: player (left) + infos/CTA (right).
            Row(
                Modifier.weight(1f).fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(24.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // No onSkip here, so the panel has no skip button. The 1.7 to 1 weights give the
                // player about 63% of the row width.
                PlayerPanel(ui, tv = true, modifier = Modifier.weight(1.7f).fillMaxHeight())
                // fillMaxHeight lets the Spacer below push the buy button to the bottom edge of
                // the player's height.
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
                    // Unlike the phone card, this one does not switch to a placeholder when sync
                    // is offline or failed.
                    MrcTwoLineCard(
                        "MÚSICA A SEGUIR",
                        line1 = if (ui.hasMedia && !ui.closedNow) ui.nextTitle else "—",
                        line2 = if (ui.hasMedia && !ui.closedNow) nextSecondLine(ui) else "",
                        modifier = Modifier.fillMaxWidth(),
                        titleSp = 13,
                        line2Sp = 22,
                    )
                    Spacer(Modifier.weight(1f))
                    // The TV variant passes explicit height and text size for viewing from a
                    // distance.
                    MrcPrimaryButton(
                        "Comprar Anúncio", onOpenStore, Modifier.fillMaxWidth(),
                        iconRes = R.drawable.ic_mrc_megaphone, height = 96.dp, sp = 24, tv = true,
                    )
                }
            }

            // Control bar.
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Fixed 240 dp widths keep the two level cards from stretching across the bar.
                MrcLevelCard("VOLUME DA MÚSICA", ui.userMusicPercent, viewModel::setUserMusic,
                    Modifier.width(240.dp), "Volume da música")
                MrcLevelCard("VOLUME DOS ANÚNCIOS", ui.userAdsPercent, viewModel::setUserAds,
                    Modifier.width(240.dp), "Volume dos anúncios")
                MrcSquareToggle(
                    if (ui.paused) R.drawable.ic_mrc_play else R.drawable.ic_mrc_pause,
                    if (ui.paused) "Retomar" else "Pausar",
                    highlighted = ui.paused, onClick = viewModel::togglePause, contentDescription = "Pausar a programação",
                )
                // Pushes the action buttons to the right end of the bar.
                Spacer(Modifier.weight(1f))
                // Disabled while busy instead of silently ignoring the tap, as the phone toggle
                // does.
                MrcSecondaryButton("Atualizar", footerViewModel::syncNow, height = 56.dp, sp = 16,
                    enabled = !busy, iconRes = R.drawable.ic_mrc_refresh)
                // The current interval appears in the label, so it is visible without opening the
                // sheet.
                MrcSecondaryButton("Intervalo: ${ui.insertionInterval}", { showInterval = true }, height = 56.dp, sp = 16)
                if (!ui.locked) MrcSecondaryButton("Playlists", onOpenPlaylists, height = 56.dp, sp = 16,
                    iconRes = R.drawable.ic_mrc_playlist)
                // These buttons only hand a tab to the caller; navigation is done outside this
                // screen.
                MrcSecondaryButton("Programação", { onOpenTab(MrcTab.Programacao) },
                    height = 56.dp, sp = 16, iconRes = R.drawable.ic_mrc_calendar)
                MrcSecondaryButton("Anúncios", { onOpenTab(MrcTab.Biblioteca) },
                    height = 56.dp, sp = 16, iconRes = R.drawable.ic_mrc_megaphone)
                MrcSecondaryButton("Opções", { onOpenTab(MrcTab.Ajustes) },
                    height = 56.dp, sp = 16, iconRes = R.drawable.ic_mrc_sliders)
            }

            // Skip section + footer.
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(24.dp)) {
                // SkipSection returns early with no media or when closed, and the Spacer then
                // pushes the footer to the right edge.
                SkipSection(ui, viewModel, tv = true)
                Spacer(Modifier.weight(1f))
                SyncFooter(ui)
            }
        }
    }
    // Closes the same way as the phone sheet, clearing the notice on close.
    if (showInterval) {
        IntervalSheet(
            current = ui.insertionInterval,
            notice = ui.intervalNotice,
            onPick = viewModel::setInsertionInterval,
            onClose = { showInterval = false; viewModel.clearIntervalNotice() },
        )
    }
}

// Draws the line with the next ad title, or a placeholder text when the info is
// unavailable. Nothing is drawn when the title is blank, the place is closed or
// playback is paused, unless the info is unavailable.

@Composable
private fun NextAdLine(ui: HomeUiState, unavailable: Boolean = false) {
    // The unavailable flag overrides the other checks, so the placeholder still shows when paused,
    // closed or with no known ad.
    if (!unavailable && (ui.nextAdTitle.isBlank() || ui.closedNow || ui.paused)) return
    Row(
        modifier = Modifier.padding(horizontal = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Icon(
            painter = painterResource(id = R.drawable.ic_mrc_megaphone),
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = GP.textSecondary
        )
        Spacer(Modifier.width(8.dp))
        // The placeholder uses the same wording as the next-track card, so both read the same in
        // the unavailable state.
        val title = if (unavailable) "Informação indisponível" else ui.nextAdTitle
        // Only the title is styled with the field label colour; the fixed prefix keeps the text
        // colour passed below.
        val text = buildAnnotatedString {
            append("Próximo anúncio · ")
            withStyle(SpanStyle(color = GP.fieldLabel)) {
                append(title)
            }
        }
        // A marquee keeps long ad titles on one 11 sp line.
        MrcMarqueeText(text = text, color = GP.textSecondary, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
    }
}
