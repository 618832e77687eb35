/*
 * Draws the playlist picker screen from one UI state collected from the view model. The screen has
 * a header that leads back, an auto-switch row, a segmented control and the grouped playlist list.
 * A footer holds a note and a confirm button. The segmented control shows the intervals when auto
 * is on and the apply scope when it is off. The screen's own controls forward taps to view model
 * methods (toggleAuto, setInterval, setScope, dismissError, confirm), and everything redraws when
 * the state flow emits. The helper composables hold no state of their own; the only remembered
 * value is the per-parent open map kept inside the list branch.
 */
package com.lorvinex.gestoraudio.ui.playlists

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.lorvinex.gestoraudio.R
import com.lorvinex.gestoraudio.core.playlist.ApplyScope
import com.lorvinex.gestoraudio.core.playlist.PlaylistGrouping
import com.lorvinex.gestoraudio.ui.components.MrcEqualizer
import com.lorvinex.gestoraudio.ui.components.MrcMarqueeText
import com.lorvinex.gestoraudio.ui.components.tvFocus
import com.lorvinex.gestoraudio.ui.theme.GP

/**
 * Tela "Minhas playlists": troca automática, intervalo ou escopo, lista de
 * playlists e botão de confirmação no rodapé. O link "Início" do cabeçalho
 * chama [onBack].
 */
@Composable
fun PlaylistsScreen(
    onBack: () -> Unit,
    viewModel: PlaylistsViewModel = hiltViewModel(),
) {
    // The State holder is kept alongside the delegated value because the holder itself, not a
    // snapshot of this composition's value, is handed to PlaylistsScreenItemContent.
    val uiState = viewModel.uiState.collectAsState()
    val state by uiState
    // O back do sistema volta ao Início, como o link do cabeçalho.
    BackHandler(onBack = onBack)

    // The header and controls take their natural height, and the list Box takes weight(1f) of what
    // remains, so the footer is pushed to the bottom and the list gets whatever height is left.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(start = 20.dp, top = 14.dp, end = 20.dp, bottom = 12.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // Cabeçalho: link "Início" e título.
        Column(
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Link "Início": chevron + texto, chama onBack.
            val navShape = RoundedCornerShape(12.dp)
            // offset(y = -8dp) moves the link up when drawn without changing the space it takes in
            // the Column, and the title below carries the same offset so the two stay aligned;
            // heightIn(min = 44dp) keeps the tap target at least 44dp tall.
            Row(
                modifier = Modifier
                    .offset(y = (-8).dp)
                    .heightIn(min = 44.dp)
                    .tvFocus(shape = navShape)
                    .clip(navShape)
                    .clickable(role = Role.Button, onClick = onBack)
                    .padding(end = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // The chevron has no description of its own; the text beside it already labels the
                // clickable Row.
                Icon(
                    painter = painterResource(R.drawable.ic_mrc_chevron_left),
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = GP.textTertiary,
                )
                Text(
                    text = "Início",
                    color = GP.textTertiary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            Text(
                text = "Minhas playlists",
                modifier = Modifier.offset(y = (-8).dp),
                color = GP.textPrimary,
                fontSize = 26.sp,
                fontWeight = FontWeight.ExtraBold,
                lineHeight = 30.sp,
            )
        }

        // The switch is blocked while busy or when auto is unavailable; a blocked switch that is
        // on still shows as on.
        AutoSwitchRow(
            on = state.auto,
            enabled = state.autoAvailable && !state.busy,
            onToggle = viewModel::toggleAuto,
        )

        // The same slot shows one of two controls: with auto on, the intervals from state, whose
        // keys go to setInterval; with auto off, the fixed TODAY or ALWAYS scope choice.
        if (state.auto) {
            Segmented(
                options = state.intervals.map { it.key to it.label },
                selected = state.interval,
                description = "Trocar a cada",
                onPick = viewModel::setInterval,
            )
        } else {
            // These keys must be exact ApplyScope constant names, because valueOf throws
            // IllegalArgumentException for any other string and selected is compared against
            // scope.name, so a mismatched key would both crash on tap and never be highlighted.
            Segmented(
                options = listOf("TODAY" to "Só hoje", "ALWAYS" to "Sempre"),
                selected = state.scope.name,
                description = "Quando aplicar",
                onPick = { key -> viewModel.setScope(ApplyScope.valueOf(key)) },
            )
        }

        // Lista de playlists, ou aviso de carregamento / lista vazia.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
        ) {
            when {
                // The spinner shows only while loading with no catalog yet; once hasCatalog is
                // true, loading is ignored and the rows or the empty message are drawn instead.
                state.loading && !state.hasCatalog -> Column(
                    modifier = Modifier.fillMaxSize(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center,
                ) {
                    CircularProgressIndicator(color = GP.green)
                    Spacer(Modifier.height(12.dp))
                    Text("Carregando playlists…", color = GP.textSecondary, fontSize = 14.sp)
                }
                // An empty list has two causes told apart by hasCatalog: a catalog with no allowed
                // playlists, or no catalog at all, which gets the connectivity message.
                state.rows.isEmpty() -> Text(
                    text = if (state.hasCatalog) {
                        "Nenhuma playlist liberada para o seu cadastro. Fale com o suporte. A música atual continua tocando."
                    } else {
                        "Não foi possível carregar a lista. Conecte o aparelho à internet. A música atual continua tocando."
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 24.dp),
                    color = GP.textTertiary,
                    fontSize = 14.sp,
                    lineHeight = 20.sp,
                    textAlign = TextAlign.Center,
                )
                else -> {
                    // Rows are grouped using their id and parent id selectors, and the result is
                    // used by position below, one lazy item per group.
                    val groups = PlaylistGrouping.group(state.rows, PlaylistRowIdSelector, PlaylistRowParentIdSelector)
                    // Submenu aberto por playlist pai (id do pai -> aberto).
                    val choices = remember { mutableStateOf<Map<Long, Boolean>>(emptyMap()) }
                    // choices is remembered inside this when branch, so it is dropped and starts
                    // empty again whenever the branch leaves composition, for example when rows
                    // become empty or the spinner case returns.
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxSize()
                            .semantics { },
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Um item por grupo: a playlist pai e, se aberta, os submenus.
                        val content = PlaylistsScreenItemContent(groups, uiState, choices, viewModel)
                        // Items use position as their identity, and each call hands the
                        // LazyItemScope as this plus the group index to the shared content object.
                        items(groups.size) { index -> content.invoke(this, index) }
                    }
                }
            }
        }

        // In the footer, heightIn(min = 18dp) reserves the note's line even when note is null and
        // orEmpty() yields empty text, so the button keeps its place when a note appears.
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Tocar o aviso o dispensa quando há erro.
            val noteClosable = state.error != null
            // The note can be dismissed only while error is non-null. It turns amber only when
            // isError is true, so a non-error value is still dismissable but shown in tertiary
            // color.
            Text(
                text = state.note.orEmpty(),
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 18.dp)
                    .clickable(
                        enabled = noteClosable,
                        onClickLabel = "Dispensar aviso",
                        role = Role.Button,
                        onClick = { viewModel.dismissError() },
                    ),
                color = if (state.error?.isError == true) {
                    GP.amber
                } else {
                    GP.textTertiary
                },
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                lineHeight = 18.sp,
                textAlign = TextAlign.Center,
            )
            // The text, enabled flag and spinner all come from state, so whether confirm can be
            // pressed is decided by the view model, not here.
            BottomButton(
                text = state.buttonText,
                enabled = state.buttonEnabled,
                busy = state.busy,
                onClick = viewModel::confirm,
            )
        }
    }
}

// =====================================================================
// Componentes
// =====================================================================

/** Linha "Troca automática" — interruptor grande + estado ON/OFF. */
@Composable
private fun AutoSwitchRow(on: Boolean, enabled: Boolean, onToggle: () -> Unit) {
    // The whole Row is one toggleable with Role.Switch, so focus, tap and the announced on or off
    // value all belong to it.
    val shape = RoundedCornerShape(18.dp)
    // The toggle callback ignores the new value and just calls onToggle, so what is shown stays
    // whatever on says until the caller changes state.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 52.dp)
            .tvFocus(shape = shape)
            .clip(shape)
            .background(Color.White.copy(alpha = 0.05f))
            .border(
                width = 1.dp,
                color = if (on) GP.green else Color.White.copy(alpha = 0.08f),
                shape = shape,
            )
            .toggleable(
                value = on,
                enabled = enabled,
                role = Role.Switch,
                onValueChange = { onToggle() },
            )
            .padding(start = 16.dp, top = 4.dp, end = 12.dp, bottom = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The label dims to 60% only when disabled and off; a disabled switch that is on, for
        // example while busy with auto on, keeps full strength.
        Text(
            text = "Troca automática",
            modifier = Modifier.weight(1f),
            color = GP.textPrimary.copy(alpha = if (!enabled && !on) 0.6f else 1f),
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
        )
        // Interruptor visual (o toque é da Row; aqui só mostra o estado).
        val trackColor = if (on) GP.green else Color.White.copy(alpha = 0.25f)
        Box(
            modifier = Modifier
                .width(52.dp)
                .height(30.dp)
                .clip(RoundedCornerShape(15.dp))
                .background(trackColor),
        ) {
            // For the thumb position, the track is 52dp wide and the thumb 24dp; off starts at
            // 3dp, and on starts at 25dp, leaving 52 - 25 - 24 = 3dp on the right, so both ends
            // get the same margin, and top 3dp centers it vertically (3 + 24 + 3 = 30).
            Box(
                modifier = Modifier
                    .padding(start = if (on) 25.dp else 3.dp, top = 3.dp)
                    .size(24.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color.White),
            )
        }
    }
}

/**
 * Controle segmentado: uma opção por par (chave, rótulo), a escolhida em
 * destaque. Cada opção tem rótulo de uma linha e altura mínima de 44dp.
 */
@Composable
private fun Segmented(
    options: List<Pair<String, String>>,
    selected: String,
    description: String,
    onPick: (String) -> Unit,
) {
    // Options share the width equally through weight(1f) after 4dp padding and 6dp gaps, so adding
    // options narrows every segment rather than widening the row.
    val trackShape = RoundedCornerShape(22.dp)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(trackShape)
            .background(Color.White.copy(alpha = 0.05f))
            .border(1.dp, Color.White.copy(alpha = 0.08f), trackShape)
            .padding(4.dp)
            .semantics {
                // The track as a whole carries the description, for example "Trocar a cada", while
                // each option is announced as a radio button with its own label.
                contentDescription = description
            },
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // An option is highlighted only when its key equals selected exactly; if selected matches
        // no key, nothing is highlighted, and tapping an already selected option still calls
        // onPick.
        options.forEach { (key, label) ->
            val active = key == selected
            val mark = RoundedCornerShape(18.dp)
            Box(
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = 44.dp)
                    .tvFocus(shape = mark)
                    .clip(mark)
                    .background(if (active) GP.green else Color.Transparent)
                    .clickable(role = Role.RadioButton) { onPick(key) },
                contentAlignment = Alignment.Center,
            ) {
                // With three or more options the font drops from 14sp to 13sp, since the one-line,
                // non-wrapping label is cut off rather than moved to a second line.
                Text(
                    text = label,
                    color = if (active) GP.onAccent else GP.textPrimary,
                    fontSize = if (options.size > 2) 13.sp else 14.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                    softWrap = false,
                )
            }
        }
    }
}

/**
 * Linha genérica da lista — radio (escolha) ou checkbox (auto), com equalizador
 * quando é a que está tocando.
 *
 * `indent = true` recua a linha para indicar que ela fica dentro de uma linha pai.
 *
 * `expandable` é `null` em linha sem submenu. Quando não é, a linha ganha um
 * botão de seta no fim, que abre/fecha o submenu via `onToggleExpand`.
 */
@Composable
internal fun PlaylistItem(
    name: String,
    line: String,
    on: Boolean,
    checkbox: Boolean,
    playing: Boolean,
    enabled: Boolean,
    indent: Boolean = false,
    expandable: Boolean? = null,
    onToggleExpand: () -> Unit = {},
    onClick: () -> Unit,
) {
    // Indented rows start 24dp in and have a smaller minimum height, 56dp against 64dp for
    // top-level rows.
    val shape = RoundedCornerShape(18.dp)
    // The role follows checkbox, so the same row click is announced as a checkbox in auto mode and
    // a radio button otherwise; enabled gates only this row click.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = if (indent) 24.dp else 0.dp)
            .heightIn(min = if (indent) 56.dp else 64.dp)
            .tvFocus(shape = shape)
            .clip(shape)
            .background(
                if (on) GP.green.copy(alpha = 0.14f)
                else Color.White.copy(alpha = 0.05f),
            )
            .border(
                width = if (on) 2.dp else 1.dp,
                color = if (on) GP.green else Color.White.copy(alpha = 0.08f),
                shape = shape,
            )
            .clickable(
                enabled = enabled,
                role = if (checkbox) Role.Checkbox else Role.RadioButton,
                onClick = onClick,
            )
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Marca: quadrada (check) no auto, redonda (radio) na escolha.
        val markShape = RoundedCornerShape(if (checkbox) 7.dp else 11.dp)
        // The mark is 22dp: radius 7dp gives a rounded square for the checkbox, and radius 11dp,
        // half of 22, gives a circle for the radio.
        Box(
            modifier = Modifier
                .size(22.dp)
                .clip(markShape)
                .background(
                    if (checkbox && on) GP.green else Color.Transparent,
                )
                .border(
                    width = 2.dp,
                    color = if (on) GP.green else Color.White.copy(alpha = 0.35f),
                    shape = markShape,
                ),
            contentAlignment = Alignment.Center,
        ) {
            if (on) {
                // The 10dp inner dot, made round with radius 5dp, is onAccent on the filled green
                // checkbox and green inside the hollow radio ring, so it contrasts with each
                // background.
                Box(
                    modifier = Modifier
                        .size(10.dp)
                        .clip(RoundedCornerShape(5.dp))
                        .background(
                            if (checkbox) GP.onAccent else GP.green,
                        ),
                )
            }
        }

        // The text column takes weight(1f), so the equalizer and the arrow button keep their fixed
        // sizes at the end and long names scroll inside the remaining width.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // Nome e linha de apoio, ambos com marquee.
            MrcMarqueeText(
                text = name,
                color = GP.textPrimary,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
            )
            MrcMarqueeText(
                text = line,
                color = GP.textSecondary,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
            )
        }

        if (playing) {
            // The equalizer follows playing only, independent of on, so a row can show as playing
            // without being selected.
            MrcEqualizer(
                active = true,
                color = GP.green,
                // Marca visual: sem descrição própria.
                modifier = Modifier.semantics { },
                size = 26.dp,
            )
        }

        // Botão de seta que abre/fecha o submenu.
        if (expandable != null) {
            val expandShape = RoundedCornerShape(14.dp)
            // expandable true means the submenu is open, so the label offers closing and the
            // chevron is turned 180 degrees; false offers opening with the chevron unrotated. This
            // 44dp box has its own click, separate from the row's onClick.
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .tvFocus(shape = expandShape)
                    .clip(expandShape)
                    .clickable(
                        onClickLabel = if (expandable) "Fechar submenu" else "Abrir submenu",
                        role = Role.Button,
                        onClick = onToggleExpand,
                    ),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_mrc_chevron_down),
                    contentDescription = null,
                    modifier = Modifier
                        .size(22.dp)
                        .rotate(if (expandable) 180f else 0f),
                    tint = GP.textSecondary,
                )
            }
        }
    }
}

/**
 * Botão do rodapé (verde quando habilitado). Mostra um indicador de progresso
 * quando ocupado; senão o texto em uma linha, com "…" se não couber.
 */
@Composable
private fun BottomButton(
    text: String,
    enabled: Boolean,
    busy: Boolean,
    onClick: () -> Unit,
) {
    // Disabled, the button gets a faint white fill, secondary text and no click; enabled, it is
    // green with onAccent text.
    val btnShape = RoundedCornerShape(28.dp)
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 56.dp)
            .tvFocus(shape = btnShape)
            .clip(btnShape)
            .background(if (enabled) GP.green else Color.White.copy(alpha = 0.10f))
            .clickable(
                enabled = enabled,
                role = Role.Button,
                onClick = onClick,
            )
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.Center,
    ) {
        // While busy the text is replaced by a 26dp spinner, and the 56dp minimum height keeps the
        // button the same size either way.
        if (busy) {
            CircularProgressIndicator(
                modifier = Modifier.size(26.dp),
                color = GP.green,
                strokeWidth = 3.dp,
            )
        } else {
            Text(
                text = text,
                color = if (enabled) GP.onAccent else GP.textSecondary,
                fontSize = 16.sp,
                fontWeight = FontWeight.ExtraBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
