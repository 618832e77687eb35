package com.lorvinex.gestoraudio.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorvinex.gestoraudio.R
import com.lorvinex.gestoraudio.ui.theme.GP

/**
 * Faixa superior sobre [GP.Strip]: o logo à esquerda e, à direita, o nome do cliente com a
 * linha do player (ou da conta) embaixo.
 */
@Composable
fun MrcHeaderStrip(clientName: String?, playerCode: String) {
    Column(Modifier.fillMaxWidth().background(GP.Strip).statusBarsPadding()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Spacing.md),
        ) {
            // Largura segue a proporção do logo, como na faixa da ativação.
            Image(
                painter = painterResource(R.drawable.logo_meu_radio_comercial),
                contentDescription = null,
                modifier = Modifier.height(32.dp).aspectRatio(3.8057852f),
            )
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.End) {
                Text(
                    clientName.orEmpty(), color = GP.TextPrimary, fontSize = 14.sp,
                    fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis,
                    textAlign = TextAlign.End,
                )
                if (playerCode.isNotBlank()) {
                    Text(
                        playerCode, color = GP.TextSecondary, fontSize = 12.sp,
                        fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
        Box(Modifier.fillMaxWidth().height(1.dp).background(Color.White.copy(alpha = 0.07f)))
    }
}

/** Cabeçalho de tela: link "Voltar" com chevron, título e subtítulo. */
@Composable
fun MrcScreenHeader(title: String, subtitle: String, onBack: () -> Unit, enabled: Boolean = true) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        val linkShape = RoundedCornerShape(12.dp)
        Row(
            modifier = Modifier
                .heightIn(min = 44.dp)
                .tvFocus(linkShape)
                .clip(linkShape)
                .clickable(enabled = enabled, role = Role.Button, onClick = onBack)
                .padding(end = Spacing.sm)
                .alpha(if (enabled) 1f else 0.4f),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Spacing.xs),
        ) {
            Icon(painterResource(R.drawable.ic_mrc_chevron_left), null, Modifier.size(18.dp), tint = GP.TextTertiary)
            Text("Voltar", color = GP.TextTertiary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
        Text(title, color = GP.TextPrimary, fontSize = 26.sp, fontWeight = FontWeight.ExtraBold, lineHeight = 30.sp)
        if (subtitle.isNotBlank()) {
            Text(subtitle, color = GP.TextSecondary, fontSize = 13.sp, lineHeight = 18.sp)
        }
    }
}

/** Navegação inferior com uma seção por [MrcTab], na ordem de declaração. */
@Composable
fun MrcBottomNav(selected: MrcTab, onSelect: (MrcTab) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().background(GP.Strip)
            .navigationBarsPadding().height(84.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        MrcTab.values().forEach { t ->
            val color = if (t == selected) GP.Green else GP.TextSecondary
            val shape = RoundedCornerShape(16.dp)
            Column(
                modifier = Modifier.weight(1f).fillMaxHeight().padding(horizontal = 4.dp, vertical = 8.dp)
                    .tvFocus(shape)
                    .clip(shape)
                    .clickable(onClickLabel = t.label, role = Role.Tab) { onSelect(t) },
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                // O rótulo abaixo já nomeia a aba; o ícone fica sem descrição.
                Icon(painterResource(t.iconRes), null, tint = color, modifier = Modifier.size(24.dp))
                Spacer(Modifier.height(4.dp))
                Text(
                    t.label, fontSize = 11.sp,
                    fontWeight = if (t == selected) FontWeight.ExtraBold else FontWeight.SemiBold,
                    color = color,
                    maxLines = 1,
                )
            }
        }
    }
}
