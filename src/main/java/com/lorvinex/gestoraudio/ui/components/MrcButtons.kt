/*
 * Provides four button styles: a filled primary, an outlined secondary, a round icon button and a
 * square icon-with-label toggle. Each one passes tvFocus the same shape that it clips to or gives
 * the button, and takes colors, radii and spacing from GP, Radius and Spacing. The primary is
 * built on Material3 Button. The other three are plain Box, Row or Column layouts made clickable
 * with Role.Button, and they swap their fill, border and tint between green and surface colors for
 * the active or highlighted state.
 */
package com.lorvinex.gestoraudio.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorvinex.gestoraudio.ui.theme.GP

/**
 * Botão principal, preenchido de verde. [prominent] o deixa mais alto e com letra maior;
 * [tv] aumenta o ícone para a leitura à distância.
 */
@Composable
fun MrcPrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    disabledColor: Color = GP.SurfaceHigh,
    iconRes: Int? = null,
    prominent: Boolean = false,
    height: Dp = if (prominent) 60.dp else 52.dp,
    sp: Int = if (prominent) 17 else 15,
    tv: Boolean = false,
) {
    val shape = RoundedCornerShape(Radius.lg)
    // height and sp default from prominent, as Kotlin defaults can read earlier parameters:
    // prominent with no size given yields a 60 dp minimum height and 17 sp text, otherwise 52 dp
    // and 15 sp. Explicit values override both.
    Button(
        onClick = onClick,
        modifier = modifier.tvFocus(shape).heightIn(min = height),
        enabled = enabled,
        shape = shape,
        colors = ButtonDefaults.buttonColors(
            containerColor = GP.Green,
            contentColor = GP.OnAccent,
            disabledContainerColor = disabledColor,
            disabledContentColor = Color.White.copy(alpha = 0.85f),
        ),
        contentPadding = PaddingValues(horizontal = Spacing.lg),
    ) {
        // The icon has a null description because the text beside it carries the label; tv raises
        // it from 20 dp to 32 dp and widens the gap from Spacing.sm to Spacing.md.
        if (iconRes != null) {
            Icon(painterResource(iconRes), null, Modifier.size(if (tv) 32.dp else 20.dp))
            Spacer(Modifier.width(if (tv) Spacing.md else Spacing.sm))
        }
        // Long labels stay on one line and end in an ellipsis.
        Text(text, fontSize = sp.sp, fontWeight = FontWeight.ExtraBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/** Botão secundário contornado (outline), ao lado do principal preenchido. */
@Composable
fun MrcSecondaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    height: Dp = MinTouch.target,
    sp: Int = 15,
    iconRes: Int? = null,
) {
    val shape = RoundedCornerShape(Radius.lg)
    // Padding comes after clickable, so the whole padded row responds to taps. When disabled, the
    // row ignores clicks and draws its content at 40% opacity.
    Row(
        modifier = modifier
            .heightIn(min = height)
            .tvFocus(shape)
            .clip(shape)
            .border(2.dp, Color.White.copy(alpha = 0.35f), shape)
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .padding(horizontal = Spacing.md)
            .alpha(if (enabled) 1f else 0.4f),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (iconRes != null) {
            // The icon size follows the text: the default 15 sp gives a 19 dp icon.
            Icon(painterResource(iconRes), null, Modifier.size((sp + 4).dp), tint = GP.Green)
            Spacer(Modifier.width(Spacing.sm))
        }
        Text(text, color = GP.TextPrimary, fontSize = sp.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/** Botão redondo de 44 dp só com ícone; [active] o pinta de verde. */
@Composable
fun MrcIconButton(
    iconRes: Int,
    contentDescription: String,
    onClick: () -> Unit,
    active: Boolean,
) {
    // Fixed at 44 dp; active turns the fill and the border green and switches the icon tint to
    // OnAccent.
    Box(
        modifier = Modifier
            .size(44.dp)
            .tvFocus(CircleShape)
            .clip(CircleShape)
            .background(if (active) GP.Green else GP.Surface)
            .border(1.dp, if (active) GP.Green else GP.BorderMid, CircleShape)
            .clickable(role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(painterResource(iconRes), contentDescription, Modifier.size(20.dp), tint = if (active) GP.OnAccent else GP.TextPrimary)
    }
}

/** Botão quadrado com ícone e rótulo; [highlighted] o pinta de verde. */
@Composable
fun MrcSquareToggle(
    icon: Int,
    label: String,
    highlighted: Boolean,
    onClick: () -> Unit,
    contentDescription: String,
) {
    val shape = RoundedCornerShape(Radius.md)
    val tint = if (highlighted) GP.OnAccent else GP.TextPrimary
    // sizeIn sets only a 76 dp minimum, so a longer label widens the button; the icon and the
    // label share one tint.
    Column(
        modifier = Modifier
            .sizeIn(minWidth = 76.dp, minHeight = 76.dp)
            .tvFocus(shape)
            .clip(shape)
            .background(if (highlighted) GP.Green else GP.Surface)
            .border(1.dp, if (highlighted) GP.Green else GP.BorderMid, shape)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(Spacing.sm),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Icon(painterResource(icon), contentDescription, Modifier.size(24.dp), tint = tint)
        Spacer(Modifier.height(Spacing.xs))
        // Limited to one line with no ellipsis, so longer text is cut off at the edge.
        Text(label, color = tint, fontSize = 11.sp, fontWeight = FontWeight.Bold, maxLines = 1)
    }
}
