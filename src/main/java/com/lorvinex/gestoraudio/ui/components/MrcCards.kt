package com.lorvinex.gestoraudio.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import com.lorvinex.gestoraudio.R
import com.lorvinex.gestoraudio.ui.theme.GP
import kotlin.math.roundToInt

private val CardShape = RoundedCornerShape(Radius.lg)

/** Fundo, borda e (quando há [onClick]) clique comuns aos cards. */
internal fun Modifier.mrcCard(onClick: (() -> Unit)? = null, clickLabel: String? = null): Modifier =
    (if (onClick != null) tvFocus(CardShape) else this)
        .clip(CardShape)
        .background(GP.CardGradient)
        .border(1.dp, GP.Border, CardShape)
        .then(if (onClick != null) Modifier.clickable(onClickLabel = clickLabel, role = Role.Button, onClick = onClick) else Modifier)
        .padding(Spacing.md)

/** Rótulo em caixa alta do topo dos cards. */
@Composable
private fun CardLabel(text: String, sp: Int, modifier: Modifier = Modifier) {
    Text(text, modifier, color = GP.TextTertiary, fontSize = sp.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = 1.4.sp, maxLines = 1)
}

/**
 * Card de rótulo + valor. Com [onClick] vira botão ([clickHint] é o rótulo do clique), com
 * chevron opcional e a chamada [ctaLabel] embaixo do valor.
 */
@Composable
fun MrcInfoCard(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    clickHint: String? = null,
    showChevron: Boolean = false,
    titleSp: Int = 11,
    valueSp: Int = 17,
    ctaLabel: String? = null,
) {
    Column(modifier.mrcCard(onClick, clickHint), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        CardLabel(label, titleSp)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                value, Modifier.weight(1f), color = GP.TextPrimary, fontSize = valueSp.sp,
                fontWeight = FontWeight.ExtraBold, maxLines = 2, overflow = TextOverflow.Ellipsis,
            )
            if (showChevron) {
                Icon(painterResource(R.drawable.ic_mrc_chevron_right), null, Modifier.size(20.dp), tint = GP.TextSecondary)
            }
        }
        if (ctaLabel != null) {
            Text(ctaLabel, color = GP.Green, fontSize = (titleSp + 2).sp, fontWeight = FontWeight.Bold)
        }
    }
}

/** Card de rótulo + duas linhas: a principal em destaque e a de apoio ([line2Sp]) embaixo. */
@Composable
fun MrcTwoLineCard(
    label: String,
    line1: String,
    line2: String,
    modifier: Modifier = Modifier,
    titleSp: Int = 11,
    line2Sp: Int = 13,
) {
    Column(modifier.mrcCard(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        CardLabel(label, titleSp)
        Text(
            line1, color = GP.TextPrimary, fontSize = (line2Sp + 3).sp, fontWeight = FontWeight.ExtraBold,
            maxLines = 2, overflow = TextOverflow.Ellipsis,
        )
        if (line2.isNotBlank()) {
            Text(line2, color = GP.TextTertiary, fontSize = line2Sp.sp, fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

/** Card de nível 0..100 % com barra deslizante (volume). */
@Composable
fun MrcLevelCard(
    label: String,
    percent: Int,
    onPercentChange: (Int) -> Unit,
    modifier: Modifier = Modifier,
    contentDescription: String,
) {
    Column(modifier.mrcCard()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            CardLabel(label, 11, Modifier.weight(1f))
            Text("$percent%", color = GP.TextPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
        Slider(
            value = percent.coerceIn(0, 100).toFloat(),
            onValueChange = { onPercentChange(it.roundToInt()) },
            modifier = Modifier.heightIn(min = MinTouch.target).semantics { this.contentDescription = contentDescription },
            valueRange = 0f..100f,
            colors = SliderDefaults.colors(
                thumbColor = GP.Green,
                activeTrackColor = GP.Green,
                inactiveTrackColor = GP.SurfaceHigh,
            ),
        )
    }
}

/**
 * Faixa de aviso com ícone [drawable] e texto; [error] usa a cor de erro, senão o âmbar de
 * offline. [actionLabel] + [onAction] acrescentam um botão de texto.
 */
@Composable
fun MrcBanner(
    text: String,
    drawable: Int,
    error: Boolean,
    modifier: Modifier = Modifier,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null,
    contentDescription: String? = null,
) {
    val tone = if (error) MaterialTheme.colorScheme.error else GP.Offline
    val shape = RoundedCornerShape(Radius.md)
    Row(
        modifier = modifier
            .clip(shape)
            .background(tone.copy(alpha = 0.12f))
            .border(1.dp, tone.copy(alpha = 0.4f), shape)
            .padding(horizontal = Spacing.md, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Icon(painterResource(drawable), contentDescription, Modifier.size(20.dp), tint = tone)
        Text(text, Modifier.weight(1f), color = GP.TextPrimary, fontSize = 13.sp, lineHeight = 18.sp)
        if (actionLabel != null && onAction != null) {
            val actionShape = RoundedCornerShape(Radius.sm)
            Text(
                actionLabel,
                modifier = Modifier
                    .heightIn(min = 40.dp)
                    .tvFocus(actionShape)
                    .clip(actionShape)
                    .clickable(role = Role.Button, onClick = onAction)
                    .padding(horizontal = Spacing.sm, vertical = 10.dp),
                color = GP.Green, fontSize = 13.sp, fontWeight = FontWeight.ExtraBold,
            )
        }
    }
}
