package com.lorvinex.gestoraudio.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorvinex.gestoraudio.ui.theme.GP

/** Pílula de status: ponto + texto na cor do [kind]. */
@Composable
fun MrcStatusPill(text: String, kind: MrcPillKind) {
    val color = when (kind) {
        MrcPillKind.Ok -> GP.Online
        MrcPillKind.Neutral -> GP.Syncing
        MrcPillKind.Offline -> GP.Offline
        MrcPillKind.Error -> MaterialTheme.colorScheme.error
    }
    val shape = RoundedCornerShape(Radius.pill)
    Row(
        modifier = Modifier
            .clip(shape)
            .background(color.copy(alpha = 0.12f))
            .border(1.dp, color.copy(alpha = 0.4f), shape)
            .padding(horizontal = 14.dp, vertical = Spacing.sm),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Spacing.sm),
    ) {
        Box(Modifier.size(8.dp).clip(CircleShape).background(color))
        Text(text, color = color, fontSize = 13.sp, fontWeight = FontWeight.Bold, maxLines = 1)
    }
}

/** Selo em caixa alta; [highlighted] o preenche de verde. */
@Composable
fun MrcBadge(text: String, highlighted: Boolean, sizeSp: Int) {
    Text(
        text,
        modifier = Modifier
            .clip(RoundedCornerShape(Radius.pill))
            .background(if (highlighted) GP.Green else GP.RedSoft)
            .padding(horizontal = (sizeSp * 0.9f).dp, vertical = (sizeSp * 0.35f).dp),
        color = if (highlighted) GP.OnAccent else GP.Green,
        fontSize = sizeSp.sp,
        fontWeight = FontWeight.ExtraBold,
        letterSpacing = 1.4.sp,
        maxLines = 1,
    )
}

/** Barra fina e indeterminada, mostrada durante a sincronização. */
@Composable
fun MrcSyncProgress() {
    LinearProgressIndicator(
        modifier = Modifier.fillMaxWidth().height(3.dp),
        color = GP.Green,
        trackColor = GP.Surface,
    )
}

/** Períodos (ms) de subida de cada barra do equalizador; diferentes para não andarem juntas. */
private val EqualizerPeriods = listOf(420, 560, 360, 500)

/** Alturas (fração) das barras paradas. */
private val EqualizerRest = listOf(0.35f, 0.6f, 0.25f, 0.45f)

/** Equalizador de [size]×[size]: barras animadas enquanto [active], paradas senão. */
@Composable
fun MrcEqualizer(active: Boolean, color: Color, modifier: Modifier = Modifier, size: Dp = 22.dp) {
    val levels = if (active) {
        val transition = rememberInfiniteTransition(label = "MrcEqualizer")
        EqualizerPeriods.map { ms ->
            transition.animateFloat(
                initialValue = 0.2f,
                targetValue = 1f,
                animationSpec = infiniteRepeatable(tween(ms, easing = LinearEasing), RepeatMode.Reverse),
                label = "bar",
            )
        }
    } else {
        null
    }
    Canvas(modifier.size(size)) {
        val n = EqualizerRest.size
        val gap = this.size.width / (n * 3)
        val barWidth = (this.size.width - gap * (n - 1)) / n
        for (i in 0 until n) {
            // Os valores animados são lidos só no desenho: cada quadro redesenha sem recompor.
            val h = this.size.height * (levels?.get(i)?.value ?: EqualizerRest[i])
            drawRoundRect(
                color = color,
                topLeft = Offset(i * (barWidth + gap), this.size.height - h),
                size = Size(barWidth, h),
                cornerRadius = CornerRadius(barWidth / 3),
            )
        }
    }
}

/** Progresso por etapas: um segmento por etapa, verdes até a atual ([currentStep] começa em 0). */
@Composable
fun MrcStepProgress(currentStep: Int, stepCount: Int) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .semantics { contentDescription = "Etapa ${currentStep + 1} de $stepCount" },
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        for (i in 0 until stepCount) {
            Box(
                Modifier
                    .weight(1f)
                    .height(Spacing.xs)
                    .clip(RoundedCornerShape(Radius.pill))
                    .background(if (i <= currentStep) GP.Green else GP.SurfaceHigh),
            )
        }
    }
}
