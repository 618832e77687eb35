package com.lorvinex.gestoraudio.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorvinex.gestoraudio.core.playback.ManualSkipPolicy
import com.lorvinex.gestoraudio.ui.components.MrcSecondaryButton
import com.lorvinex.gestoraudio.ui.components.mrcTypeLabel
import com.lorvinex.gestoraudio.ui.theme.GP

/**
 * Emits three Texts with no container of its own, so the caller's layout stacks them. The tv flag
 * picks larger sizes, e.g. title 44sp instead of 24sp.
 */
@Composable
private fun Message(label: String, title: String, detail: String, tv: Boolean) {
    Text(label, color = GP.Green, fontSize = if (tv) 15.sp else 11.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = 1.6.sp)
    Text(title, color = GP.TextPrimary, fontSize = if (tv) 44.sp else 24.sp, fontWeight = FontWeight.ExtraBold)
    Text(detail, color = GP.TextTertiary, fontSize = if (tv) 20.sp else 14.sp, fontWeight = FontWeight.Medium)
}

/** Segunda linha da próxima faixa. */
private fun nextSecondLine(ui: HomeUiState): String = if (ManualSkipPolicy.isMusic(ui.nextType)) ui.nextArtist else mrcTypeLabel(ui.nextType)

@Composable
private fun SkipSection(ui: HomeUiState, viewModel: HomeViewModel, tv: Boolean = false) {
    // Sem mídia ou fora do horário a seção não é exibida.
    if (!ui.hasMedia || ui.closedNow) return
    // On TV the column wraps its content and aligns to the start; elsewhere it fills the width and
    // centers.
    Column(
        modifier = if (tv) Modifier else Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = if (tv) Alignment.Start else Alignment.CenterHorizontally,
    ) {
        // The label switches to "Trocando…" while skipBusy is set. Taps go through only when
        // canSkip is true, and TV uses a taller 56dp target instead of 48dp.
        MrcSecondaryButton(if (ui.skipBusy) "Trocando…" else "Próxima música", { viewModel.skipNext() }, modifier = if (tv) Modifier else Modifier.fillMaxWidth(), enabled = ui.canSkip, height = if (tv) 56.dp else 48.dp)
        // Emite o hint só quando há mensagem.
        if (ui.skipHint.isNotEmpty()) {
            Text(ui.skipHint, color = GP.TextSecondary, fontSize = if (tv) 14.sp else 12.sp, textAlign = if (tv) TextAlign.Start else TextAlign.Center, modifier = Modifier.padding(top = 6.dp))
        }
    }
}
