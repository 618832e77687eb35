package com.lorvinex.gestoraudio.ui.home

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorvinex.gestoraudio.R
import com.lorvinex.gestoraudio.ui.components.MrcBadge
import com.lorvinex.gestoraudio.ui.components.MrcEqualizer
import com.lorvinex.gestoraudio.ui.components.MrcMarqueeText
import com.lorvinex.gestoraudio.ui.components.mrcTypeLabel
import com.lorvinex.gestoraudio.ui.components.tvFocus
import com.lorvinex.gestoraudio.ui.theme.GP

@Composable
private fun PlayerPanel(
    ui: HomeUiState,
    tv: Boolean,
    modifier: Modifier = Modifier,
    onSkip: (() -> Unit)? = null
) {
    val shape = RoundedCornerShape(if (tv) 32.dp else 26.dp)
    // Commercial styling (green gradient, glow, thicker border) applies only while an insertion is
    // actually playing and the radio is open. A paused commercial falls back to the normal panel.
    val commercial = ui.isCommercial && ui.isPlaying && !ui.closedNow
    val background = if (commercial) Brush.linearGradient(listOf(GP.Green.copy(alpha = .34f), GP.Navy)) else Brush.linearGradient(listOf(Color(0xFF12426B), GP.Navy, Color(0xFF08233B)))
    Box(
        modifier
            .fillMaxWidth()
            .then(if (commercial) Modifier.shadow(18.dp, shape, clip = false, ambientColor = GP.Green, spotColor = GP.Green) else Modifier)
            .clip(shape)
            .background(background)
            .border(if (commercial) 2.dp else 1.dp, if (commercial) GP.Green else GP.Green.copy(alpha = .35f), shape)
    ) {
        // Drawn first, so the text column sits on top of the backdrop. matchParentSize keeps the
        // canvas from affecting the panel's size.
        Canvas(Modifier.matchParentSize()) { drawPlayerPanelBackdrop() }
        Column(Modifier.padding(if (tv) 36.dp else 20.dp), verticalArrangement = Arrangement.spacedBy(14.dp), horizontalAlignment = Alignment.Start) {
            when (playbackState(ui)) {
                PlaybackState.CLOSED -> Message(
                    "FORA DO HORÁRIO",
                    "Rádio em pausa",
                    if (ui.opensAt.isNotBlank()) "Retoma às ${ui.opensAt}" else "Fora do horário de funcionamento",
                    tv
                )
                PlaybackState.FIRST_SYNC -> Message("CONECTANDO", "Sincronizando…", "Baixando a programação pela primeira vez. Mantenha o aparelho conectado à internet.", tv)
                PlaybackState.NO_SCHEDULE -> Message("SEM PROGRAMAÇÃO", "Nenhuma programação atribuída", "Acesse o painel e atribua uma programação a este player.", tv)
                PlaybackState.DOWNLOADING -> Message("PREPARANDO", "Baixando os áudios…", "Isso pode levar alguns minutos. A rádio inicia automaticamente.", tv)
                PlaybackState.PAUSED, PlaybackState.PLAYING -> {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        MrcBadge(if (!ui.isPlaying) "PAUSADO" else if (ui.isCommercial) "INSERÇÃO COMERCIAL" else "TOCANDO AGORA", commercial, if (tv) 15 else 11)
                        Spacer(Modifier.weight(1f))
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
                        MrcMarqueeText(title, color = GP.TextPrimary, fontSize = (if (tv) 56 else 26).sp, fontWeight = FontWeight.ExtraBold, lineHeight = (if (tv) 62 else 30).sp)
                        // During a commercial, or when the artist is blank, the item's type label
                        // replaces the artist line.
                        MrcMarqueeText(if (artist.isNotBlank() && !ui.isCommercial) artist else ui.currentType.mrcTypeLabel(), color = Color(0xFFB7C3D2), fontSize = if (tv) 22.sp else 14.sp, fontWeight = FontWeight.Medium)
                    }
                }
                else -> {}
            }
        }
        // Placed after the Column so the button is drawn above the text, pinned to the
        // bottom-right corner.
        if (onSkip != null) {
            // Skipping is disabled while a skip is already in progress, so repeated presses cannot
            // queue extra skips.
            val canSkip = ui.canSkip && !ui.skipBusy
            val skipShape = CircleShape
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
