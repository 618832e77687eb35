/*
 * Draws a bottom action bar for a player screen, and an info panel meant to sit just above it,
 * using Jetpack Compose. Sizes, paddings and fonts grow when isTv is true. FloatingFooter lays out
 * two or three FooterAction buttons, with a VerticalDivider line between them, and passes each
 * caller's callback straight through. It holds no state beyond what each button remembers for its
 * own focus and press. InfoPanel turns raw player values into text rows through InfoRow, showing
 * placeholders for a blank name, a non-positive id and a zero sync time.
 */
package com.lorvinex.gestoraudio.ui.footer

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.List
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * FloatingFooter — custom bottom bar for the player.
 *
 * Buttons: optional Playlists, Sincronizar and Informações.
 * TV: D-pad focus highlights the button; sizes and margins are larger.
 * Press scales the button down slightly.
 *
 * This component purely displays what is passed in and fires callbacks.
 */

@Composable
fun rememberFooterState() = remember { FooterState() }

/**
 * The caller owns infoSelected and isSyncing and must change them in response to onToggleInfo and
 * onSyncNow, since the bar only reflects them. With onOpenPlaylists null the bar shows two buttons
 * and one divider; otherwise it shows three buttons and two dividers.
 */
@Composable
fun FloatingFooter(
    onSyncNow: () -> Unit,
    onToggleInfo: () -> Unit,
    infoSelected: Boolean,
    isSyncing: Boolean = false,
    isTv: Boolean = false,
    modifier: Modifier = Modifier,
    onOpenPlaylists: (() -> Unit)? = null,
) {
    // horizontalPad insets the whole bar from the screen edges, while verticalPad is used only as
    // the Row's inner vertical padding.
    val horizontalPad  = if (isTv) 48.dp else 20.dp
    val verticalPad    = if (isTv) 14.dp else 10.dp

    // The scrim and the bar are stacked in this Box, both anchored at bottom center. The scrim
    // comes first so it draws underneath the bar, and it lies inside the same horizontal and
    // bottom padding rather than spanning the full screen.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = horizontalPad)
            .padding(bottom = if (isTv) 28.dp else 16.dp),
        contentAlignment = Alignment.BottomCenter,
    ) {
        // Subtle scrim so the footer doesn't blend into the content behind it.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(if (isTv) 80.dp else 64.dp)
                .align(Alignment.BottomCenter)
                .background(
                    Brush.verticalGradient(
                        listOf(Color.Transparent, FooterColors.ScrimColor)
                    )
                )
        )

        // Main bar surface
        Surface(
            modifier = Modifier
                .widthIn(max = if (isTv) 900.dp else 600.dp)
                .fillMaxWidth(),
            shape = RoundedCornerShape(if (isTv) 20.dp else 16.dp),
            color = FooterColors.BarBackground,
            shadowElevation = 8.dp,
            border = BorderStroke(1.dp, FooterColors.BarBorder),
        ) {
            // Every FooterAction gets weight(1f), so the buttons split the width left after the 1
            // dp dividers equally, and SpaceEvenly has no spare width to place.
            Row(
                modifier = Modifier
                    .padding(horizontal = if (isTv) 24.dp else 16.dp, vertical = verticalPad),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The Playlists button is always enabled and never shown as selected.
                if (onOpenPlaylists != null) {
                    FooterAction(
                        icon = Icons.Rounded.List,
                        label = "Playlists",
                        description = "Escolher a playlist deste player",
                        onClick = onOpenPlaylists,
                        enabled = true,
                        selected = false,
                        isTv = isTv,
                        modifier = Modifier.weight(1f),
                    )
                    // This divider is emitted only together with the Playlists button, so no
                    // leading divider appears when that button is absent.
                    VerticalDivider()
                }
                // While isSyncing is true this button takes no clicks or focus and fades to 0.38
                // alpha, so repeated syncs are blocked only for as long as the caller keeps that
                // flag set.
                FooterAction(
                    icon = Icons.Rounded.Refresh,
                    label = "Sincronizar",
                    description = "Sincronizar programação agora",
                    onClick = onSyncNow,
                    enabled = !isSyncing,
                    selected = false,
                    isTv = isTv,
                    modifier = Modifier.weight(1f),
                )

                VerticalDivider()

                // Both the selected look and the spoken description follow infoSelected, so a
                // screen reader announces what the next click will do: open or close the info.
                FooterAction(
                    icon = Icons.Rounded.Info,
                    label = "Informações",
                    description = if (infoSelected) "Fechar informações do player" else "Ver informações do player",
                    onClick = onToggleInfo,
                    enabled = true,
                    selected = infoSelected,
                    isTv = isTv,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

/**
 * One button: an icon over a one-line label, with an accent bar under it when selected, drawn in
 * colors picked from its own focus and press state plus the enabled and selected flags it
 * receives.
 */
@Composable
private fun FooterAction(
    icon: ImageVector,
    label: String,
    description: String,
    onClick: () -> Unit,
    enabled: Boolean,
    selected: Boolean,
    isTv: Boolean,
    modifier: Modifier = Modifier,
) {
    // The source is remembered so it survives recomposition. It is handed to the Surface below,
    // which is what emits the focus and press interactions collected here.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    val isPressed by interactionSource.collectIsPressedAsState()

    // A press shrinks the drawn button to 94% in 80 ms, so a 100 dp wide button draws at 94 dp.
    // The scale modifier does not change layout size, so neighbours do not move.
    val scale by animateFloatAsState(
        targetValue = if (isPressed) 0.94f else 1f,
        animationSpec = tween(80),
        label = "pressScale",
    )
    val disabledAlpha by animateFloatAsState(
        targetValue = if (enabled) 1f else 0.38f,
        animationSpec = tween(200),
        label = "disabledAlpha",
    )

    // Selected takes precedence over focused for the icon and label colors. The background at
    // bgColor checks them in the opposite order, so a focused selected button gets FocusBg behind
    // accent-colored content.
    val iconColor = when {
        selected    -> FooterColors.AccentColor
        isFocused   -> FooterColors.FocusColor
        else        -> FooterColors.IconColor
    }
    val labelColor = when {
        selected    -> FooterColors.AccentColor
        isFocused   -> FooterColors.FocusColor
        else        -> FooterColors.LabelColor
    }

    val bgColor = when {
        isFocused -> FooterColors.FocusBg
        selected  -> FooterColors.SelectedBg
        else      -> Color.Transparent
    }

    // The Surface's own click handling is the button's one focus stop, so the D-pad's select key
    // clicks it, and its interactionSource feeds isFocused/isPressed. With enabled false the button
    // takes no clicks and no focus. clearAndSetSemantics drops the child Text and Icon from
    // accessibility, so only description is announced, as a button.
    Surface(
        onClick = onClick,
        modifier = modifier
            .scale(scale)
            .alpha(disabledAlpha)
            .clearAndSetSemantics {
                contentDescription = description
                role = Role.Button
            },
        enabled = enabled,
        shape = RoundedCornerShape(12.dp),
        color = bgColor,
        interactionSource = interactionSource,
    ) {
        Column(
            modifier = Modifier
                .padding(horizontal = 8.dp, vertical = if (isTv) 12.dp else 8.dp)
                .fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            // Focus highlight behind the icon (TV)
            if (isFocused && isTv) {
                // This branch runs only when isTv is true, so the sizes resolve to a 44 dp
                // highlight box around a 28 dp icon.
                Box(
                    modifier = Modifier
                        .size(if (isTv) 44.dp else 36.dp)
                        .background(FooterColors.FocusRing, RoundedCornerShape(8.dp)),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = icon,
                        contentDescription = null,
                        modifier = Modifier.size(if (isTv) 28.dp else 22.dp),
                        tint = iconColor,
                    )
                }
            } else {
                // Outside the TV focus case the icon has no highlight box, so focus shows only
                // through color and label weight.
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.size(if (isTv) 28.dp else 22.dp),
                    tint = iconColor,
                )
            }
            Spacer(Modifier.height(4.dp))
            // maxLines = 1 keeps all buttons at the same label height, and a label wider than its
            // weighted slot is cut off rather than wrapped.
            Text(
                text = label,
                color = labelColor,
                fontSize = if (isTv) 14.sp else 11.sp,
                fontWeight = if (selected || isFocused) FontWeight.Bold else FontWeight.Medium,
                letterSpacing = 0.3.sp,
                maxLines = 1,
            )
            // Selected indicator bar
            if (selected) {
                // Only the selected button grows, by 6 dp (a 4 dp spacer plus the 2 dp bar). This
                // can make the Row taller, and CenterVertically keeps the other buttons centered
                // against it.
                Spacer(Modifier.height(4.dp))
                Box(
                    modifier = Modifier
                        .width(24.dp)
                        .height(2.dp)
                        .background(FooterColors.AccentColor, RoundedCornerShape(1.dp))
                )
            }
        }
    }
}

/**
 * The divider is a fixed 1 by 32 dp line on both phone and TV, drawn in the bar's border color.
 */
@Composable
private fun VerticalDivider() {
    Box(
        modifier = Modifier
            .width(1.dp)
            .height(32.dp)
            .background(FooterColors.BarBorder),
    )
}

/**
 * Info panel shown above the footer bar.
 *
 * Lists the player metadata: client name, player ID, app version,
 * current connectivity state and last sync timestamp.
 */
@Composable
fun InfoPanel(
    clientName: String,
    playerId: Long,
    appVersion: String,
    lastSyncAt: Long,
    isOnline: Boolean,
    isTv: Boolean,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The panel uses the same horizontal inset as FloatingFooter so its edges line up with the
    // bar. Unlike the bar, it has no widthIn cap, so on wide screens it can be wider.
    val horizontalPad = if (isTv) 48.dp else 20.dp
    val cornerRadius  = if (isTv) 18.dp else 14.dp

    Surface(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = horizontalPad)
            .padding(bottom = 8.dp),
        shape = RoundedCornerShape(cornerRadius),
        color = FooterColors.PanelBackground,
        border = BorderStroke(1.dp, FooterColors.BarBorder),
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Panel heading
            Text(
                text = "INFORMAÇÕES DO PLAYER",
                color = FooterColors.AccentColor,
                fontSize = if (isTv) 13.sp else 11.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 2.sp,
            )

            Spacer(Modifier.height(14.dp))

            // A blank or whitespace-only name shows as a dash.
            InfoRow("Cliente",         clientName.ifBlank { "—" },                       isTv = isTv)
            // A playerId of 0 or below shows as a dash; 42 shows as "#42".
            InfoRow("ID do Player",    if (playerId > 0) "#$playerId" else "—",          isTv = isTv)
            // The version string always gets a "v" prefix, so "1.2" shows as "v1.2".
            InfoRow("Versão",          "v$appVersion",                                    isTv = isTv)
            // Only this row overrides valueColor, coloring its value by connectivity.
            InfoRow(
                label      = "Conectividade",
                value      = if (isOnline) "Online" else "Offline",
                valueColor = if (isOnline) FooterColors.OnlineColor else FooterColors.OfflineColor,
                isTv       = isTv,
            )
            // A lastSyncAt of exactly 0 means no sync and shows "Nunca".
            InfoRow(
                label = "Última sincronização",
                value = if (lastSyncAt == 0L) "Nunca" else {
                    // Date takes milliseconds since the epoch, and the value is formatted in the
                    // device's default time zone as day/month/two-digit year with a 24-hour time.
                    SimpleDateFormat("dd/MM/yy HH:mm", Locale.getDefault()).format(Date(lastSyncAt))
                },
                isTv = isTv,
            )
        }
    }
}

/**
 * Emits a label-value Row followed by a 1 dp line as siblings in the caller's Column, so every
 * row, including the last, is followed by a line.
 */
@Composable
private fun InfoRow(
    label: String,
    value: String,
    valueColor: Color = FooterColors.TextValue,
    isTv: Boolean,
) {
    // SpaceBetween pins the label to the left edge and the value to the right edge. Neither Text
    // limits its lines, so a long value wraps instead of being cut off.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = if (isTv) 6.dp else 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = label,
            color = FooterColors.TextLabel,
            fontSize = if (isTv) 15.sp else 13.sp,
            fontWeight = FontWeight.Normal,
        )
        Text(
            text = value,
            color = valueColor,
            fontSize = if (isTv) 15.sp else 13.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
    // The line uses the bar border color at half alpha, so it is fainter than the panel's outer
    // border.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(FooterColors.BarBorder.copy(alpha = 0.5f))
    )
}
