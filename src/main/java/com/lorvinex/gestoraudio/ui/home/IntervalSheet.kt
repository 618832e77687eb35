/*
 * Draws the Home interval picker: a round button that shows the current value, and a bottom sheet
 * that lists IntervalLogic.options in rows of five, the label of the setting in force, an optional
 * notice and a close button. The sheet keeps no state of its own. A tap on a cell only calls
 * onPick, so the caller must pass the new value back as current before the highlight and the
 * "Agora" label change. HomeSheet supplies the dimmed dialog frame around the content. A backdrop
 * tap, a dialog dismiss request and the close button all end in the same onClose.
 */
package com.lorvinex.gestoraudio.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.isTraversalGroup
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.traversalIndex
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.lorvinex.gestoraudio.core.prefs.IntervalLogic
import com.lorvinex.gestoraudio.ui.components.tvFocus
import com.lorvinex.gestoraudio.ui.theme.GP

/** Botão circular com o número do intervalo atual. */
@Composable
fun MrcIntervalButton(
    value: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The spoken description comes from IntervalLogic.accessibility, while the circle only draws
    // the bare number.
    val description = IntervalLogic.accessibility(value)
    // clip comes before background and clickable, so both the fill and the press ripple stay
    // inside the 44 dp circle.
    Box(
        modifier = modifier
            .size(44.dp)
            .tvFocus(CircleShape)
            .clip(CircleShape)
            .background(GP.surface)
            .border(1.dp, GP.borderMid, CircleShape)
            .semantics { contentDescription = description }
            .clickable(
                onClickLabel = "Escolher o intervalo entre inserções",
                role = Role.Button,
                onClick = onClick,
            ),
        contentAlignment = Alignment.Center,
    ) {
        // Shows the raw integer, so a value of 3 draws "3".
        Text(
            text = value.toString(),
            color = Color.White,
            fontSize = 17.sp,
            fontWeight = FontWeight.ExtraBold,
        )
    }
}

/**
 * Folha inferior para escolher o intervalo: grelha de opções com o atual
 * destacado, o intervalo em vigor e um aviso opcional. Fecha pelo botão
 * ou tocando fora da folha.
 */
@Composable
fun IntervalSheet(
    current: Int,
    notice: String,
    onPick: (Int) -> Unit,
    onClose: () -> Unit,
) {
    // The content lambda runs in the sheet's ColumnScope, which is why align(CenterHorizontally)
    // works on the handle and why every block below gets the 16 dp spacing.
    HomeSheet(onClose) {
        // A 40×4 dp decorative handle. It has no click handler or semantics, so it does not
        // respond to drags.
        Box(
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .width(40.dp)
                .height(4.dp)
                .clip(RoundedCornerShape(2.dp))
                .background(Color.White.copy(alpha = 0.25f)),
        )

        // Same sizes and colours that SheetTitle uses, laid out inline.
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(
                text = "Intervalo entre inserções",
                color = GP.textPrimary,
                fontSize = 22.sp,
                fontWeight = FontWeight.ExtraBold,
            )
            Text(
                text = "Quantas músicas tocam antes de cada inserção. " +
                    "A mudança vale na hora.",
                color = GP.textTertiary,
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
                lineHeight = 19.5.sp,
            )
        }

        // Grelha com as opções, cinco por linha.
        Column(
            modifier = Modifier.semantics {
                // Marking the grid as a traversal group keeps screen-reader focus moving through
                // every cell, row by row, before it reaches the summary row below.
                isTraversalGroup = true
                traversalIndex = 0f
            },
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // chunked(5) splits the options into rows. For example, 12 options give rows of 5, 5
            // and 2. Each cell takes weight 1f, so the cells in a short last row share the whole
            // width and come out wider than cells in full rows. An empty options list draws no
            // rows.
            IntervalLogic.options.chunked(5).forEach { row ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // A cell is highlighted only when its number equals current. If current is not
                    // among the options, no cell is selected.
                    row.forEach { n ->
                        NumberCell(
                            n = n,
                            selected = n == current,
                            onPick = onPick,
                            modifier = Modifier.weight(1f),
                        )
                    }
                }
            }
        }

        // The summary row puts "Agora" at the start and the label for current at the end.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(GP.surface)
                .border(1.dp, GP.surfaceHigh, RoundedCornerShape(16.dp))
                .padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = "Agora",
                color = GP.textTertiary,
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
            )
            // The weighted spacer takes up all the leftover width, which pushes the label to the
            // end edge.
            Spacer(Modifier.weight(1f))
            // The label reflects the current parameter, not the last tapped cell, until the caller
            // recomposes with the new value.
            Text(
                text = IntervalLogic.label(current),
                color = GP.textPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.ExtraBold,
            )
        }

        // An empty or whitespace-only notice is not composed at all, so spacedBy adds no extra gap
        // for it.
        if (notice.isNotBlank()) {
            Text(
                text = notice,
                color = GP.amber,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                lineHeight = 17.sp,
            )
        }

        // The same shape goes to tvFocus and clip, so the focus treatment and the clipped fill
        // share the same 28 dp corners.
        val closeShape = RoundedCornerShape(28.dp)
        // Closing does not call onPick. Any choice has already been reported by the cell tap.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 56.dp)
                .tvFocus(closeShape)
                .clip(closeShape)
                .background(GP.green)
                .clickable(role = Role.Button, onClick = onClose),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = "Fechar",
                color = GP.onAccent,
                fontSize = 16.sp,
                fontWeight = FontWeight.ExtraBold,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * The Home's bottom sheet: a dimmed backdrop that closes the sheet when tapped, and the sheet itself
 * holding [content]; shared by the interval and Bluetooth sheets.
 */
@Composable
internal fun HomeSheet(onClose: () -> Unit, form: Boolean = false, content: @Composable ColumnScope.() -> Unit) {
    // usePlatformDefaultWidth = false lets the content span the full screen width.
    // decorFitsSystemWindows = false lets the window draw behind the system bars, which is why the
    // sheet adds navigationBarsPadding itself. A system dismiss request also goes to onClose.
    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false,
        ),
    ) {
        // A [form] sheet rises above the keyboard and scrolls when it does not fit.
        Box(
            modifier = Modifier.fillMaxSize().then(if (form) Modifier.imePadding() else Modifier),
            contentAlignment = Alignment.BottomCenter,
        ) {
            // This interaction source belongs to the backdrop's clickable. remember keeps one
            // instance across recompositions, and with indication = null a tap on the backdrop
            // shows no ripple.
            val panelInteractions = remember { MutableInteractionSource() }
            // The backdrop is composed first and matches the parent's size, so it sits under the
            // sheet and covers the whole screen.
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .background(Color.Black.copy(alpha = 0.60f))
                    .clickable(
                        interactionSource = panelInteractions,
                        indication = null,
                        onClickLabel = "Fechar",
                        role = Role.Button,
                        onClick = onClose,
                    ),
            )

            // Only the top corners are rounded, so the bottom edge meets the screen edge.
            val sheetShape = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp)
            // widthIn(max = 560.dp) before fillMaxWidth makes the sheet fill the width up to 560
            // dp, centred by BottomCenter on wider screens. navigationBarsPadding comes after
            // background, so the navy fill extends behind the navigation bar while the content
            // sits above it. verticalScroll comes before padding, so the padding scrolls with the
            // form content.
            Column(
                modifier = Modifier
                    .widthIn(max = 560.dp)
                    .fillMaxWidth()
                    .clip(sheetShape)
                    .background(GP.navy)
                    .border(1.dp, Color.White.copy(alpha = 0.14f), sheetShape)
                    .navigationBarsPadding()
                    .then(if (form) Modifier.verticalScroll(rememberScrollState()) else Modifier)
                    .padding(start = 20.dp, top = 24.dp, end = 20.dp, bottom = 32.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                content = content,
            )
        }
    }
}

/** Título e texto de apoio no topo das folhas. */
@Composable
internal fun SheetTitle(title: String, text: String) {
    // Gives other sheets the same title and subtitle styling that IntervalSheet writes out inline.
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // The title uses 22 sp extra-bold primary text.
        Text(title, color = GP.textPrimary, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
        // The supporting text uses 13 sp medium tertiary text, with a line height of 1.5 times its
        // size.
        Text(text, color = GP.textTertiary, fontSize = 13.sp, fontWeight = FontWeight.Medium, lineHeight = 19.5.sp)
    }
}

/**
 * Draws one option as a selectable cell that is filled green when selected and faint white when
 * not. Each tap reports the cell's own number through onPick. Tapping the cell that is already
 * selected still calls onPick(n) with the same value.
 */
@Composable
private fun NumberCell(
    n: Int,
    selected: Boolean,
    onPick: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // One shape is shared by the focus treatment, the clip and the border, so all three match.
    val shape = RoundedCornerShape(16.dp)
    // The RadioButton role together with selectable makes accessibility services report each
    // cell's selected state.
    Box(
        modifier = modifier
            .heightIn(min = 52.dp)
            .tvFocus(shape)
            .clip(shape)
            .background(if (selected) GP.green else Color.White.copy(alpha = 0.06f))
            .border(
                1.dp,
                if (selected) GP.green else Color.White.copy(alpha = 0.16f),
                shape,
            )
            // Célula selecionável: o leitor de tela anuncia o estado de seleção.
            .selectable(
                selected = selected,
                role = Role.RadioButton,
                onClick = { onPick(n) },
            ),
        contentAlignment = Alignment.Center,
    ) {
        // The text colour switches with selected, so the number stays readable on the green fill.
        Text(
            text = n.toString(),
            color = if (selected) GP.onAccent else Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.ExtraBold,
        )
    }
}
