/*
 * Shows the user's tracks and lets them switch each one on or off, then save the selection.
 * TracksScreen collects the view model's UI state and shows one of four states: loading, load
 * error, no tracks, or Content. Content filters the tracks by the search query, draws one toggle
 * row per visible track, and sends toggles, "enable all" and save to the view model. One back
 * lambda serves both the system back button and the header arrow. It does nothing while a save
 * runs, and it asks for confirmation when there are unsaved changes. The smaller internal
 * composables here hold no state of their own and take everything through their parameters.
 */
package com.lorvinex.gestoraudio.ui.tracks

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.lorvinex.gestoraudio.core.prefs.TrackItem
import com.lorvinex.gestoraudio.core.prefs.TrackSelectionLogic
import com.lorvinex.gestoraudio.ui.activation.DisabledConnect
import com.lorvinex.gestoraudio.ui.activation.Placeholder
import com.lorvinex.gestoraudio.ui.components.MrcHeaderStrip
import com.lorvinex.gestoraudio.ui.components.MrcMarqueeText
import com.lorvinex.gestoraudio.ui.components.MrcPrimaryButton
import com.lorvinex.gestoraudio.ui.components.MrcScreenHeader
import com.lorvinex.gestoraudio.ui.components.MrcSecondaryButton
import com.lorvinex.gestoraudio.ui.components.tvFocus
import com.lorvinex.gestoraudio.ui.theme.GP

/**
 * Subtitle handed to MrcScreenHeader under the screen title.
 */
private const val SUBTITLE =
    "Escolha quais músicas tocam na sua programação."

/**
 * Draws the screen from the view model's state; onBack runs only after the back lambda's checks
 * pass. When embedded is true, the header strip is left out.
 */
@Composable
fun TracksScreen(
    onBack: () -> Unit,
    embedded: Boolean = false,
    viewModel: TracksViewModel = hiltViewModel(),
) {
    // Every new state emission causes a recomposition, so each read of ui below sees the latest
    // snapshot.
    val ui by viewModel.ui.collectAsState()
    // Held with remember, so the dialog flag survives recomposition but not the activity being
    // recreated.
    var confirmLeave by remember { mutableStateOf(false) }

    // Durante o salvamento não sai; com alterações pendentes pede confirmação antes.
    val back: () -> Unit = {
        if (!ui.saving) {
            if (ui.hasChanges) {
                confirmLeave = true
            } else {
                onBack()
            }
        }
    }
    // This handler catches the system back press, so it cannot skip the checks in back. While
    // saving, the press is swallowed and nothing happens.
    BackHandler(onBack = back)

    // A wide layout needs a smallest width of at least 600dp. For example, a 720dp tablet gets
    // 40dp side padding and a 360dp phone gets 20dp.
    val wide = LocalConfiguration.current.smallestScreenWidthDp >= 600
    val sidePad = if (wide) 40.dp else 20.dp

    Surface(modifier = Modifier.fillMaxSize(), color = GP.black) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(GP.background),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // When embedded, the strip with the establishment and device line is omitted and only
            // the screen header remains.
            if (!embedded) {
                MrcHeaderStrip(viewModel.establishment, viewModel.deviceLine)
            }
            Column(
                modifier = Modifier.widthIn(max = 960.dp).fillMaxWidth(),
                horizontalAlignment = Alignment.Start,
            ) {
                // The header's back action uses the same back lambda, and the header is disabled
                // for the whole save.
                MrcScreenHeader(
                    "Minhas músicas",
                    SUBTITLE,
                    back,
                    enabled = !ui.saving,
                )
            }
            // weight(1f) gives the body all the height left under the header. This bounds the
            // LazyColumn in Content so it scrolls instead of overflowing.
            Box(
                modifier = Modifier
                    .widthIn(max = 960.dp)
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(start = sidePad, top = 8.dp, end = sidePad, bottom = 16.dp),
            ) {
                // Order decides which state wins. Loading beats an error, and an error beats an
                // empty list. Content shows only when loading is done, there is no error and there
                // is at least one track.
                when {
                    ui.loading -> Centered { CircularProgressIndicator(color = GP.green) }
                    // The error appears through a string template, so the message is whatever its
                    // toString gives.
                    ui.loadError != null -> Centered {
                        Text(
                            text = "${ui.loadError}",
                            color = GP.textSecondary, fontSize = 14.sp, textAlign = TextAlign.Center,
                        )
                    }
                    ui.tracks.isEmpty() -> Centered {
                        Text(
                            text = "Nenhuma música disponível.",
                            color = GP.textTertiary, fontSize = 14.sp, textAlign = TextAlign.Center,
                        )
                    }
                    else -> Content(ui, viewModel)
                }
            }
        }
    }

    // The confirm path calls discard before onBack, so the view model drops pending edits
    // before the screen leaves.
    if (confirmLeave) {
        AlertDialog(
            onDismissRequest = { confirmLeave = false },
            confirmButton = {
                TextButton(onClick = {
                    confirmLeave = false
                    viewModel.discard()
                    onBack()
                }) { Text("Sair sem salvar") }
            },
            dismissButton = {
                TextButton(onClick = { confirmLeave = false }) { Text("Continuar") }
            },
            title = { Text("Descartar alterações?") },
            text = { Text("As alterações não salvas serão perdidas.") },
            containerColor = GP.navy,
        )
    }
}

@Composable
private fun Content(ui: TracksUiState, vm: TracksViewModel) {
    // The filter reruns only when the tracks list or the query changes, by equality of the
    // remember keys. Toggling a track changes only ui.disabled and does not filter again.
    val visible = remember(ui.tracks, ui.query) {
        TrackSelectionLogic.filter(ui.tracks, ui.query)
    }
    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Each keystroke goes to setQuery. The new query comes back through ui, which causes the
        // filter above to run again.
        SearchField(value = ui.query, onChange = vm::setQuery)

        // Resumo das desligadas e, se houver alguma, o atalho para ligar todas.
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The summary is built from the total and the set of disabled ids. weight(1f) lets it
            // fill whatever width the button leaves free.
            Text(
                text = TrackSelectionLogic.summary(ui.total, ui.disabled),
                modifier = Modifier.weight(1f),
                color = GP.textTertiary,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
            )
            // The shortcut appears only when at least one track is disabled, and it cannot be
            // pressed during a save.
            if (ui.disabled.isNotEmpty()) {
                MrcSecondaryButton(
                    "Ligar todas",
                    vm::enableAll,
                    enabled = !ui.saving,
                    height = 40.dp, sp = 13,
                )
            }
        }
        Text(
            text = "Músicas desligadas deixam de tocar só para você. Nada é apagado da biblioteca.",
            color = GP.textSecondary, fontSize = 12.sp, lineHeight = 17.sp,
        )
        if (ui.truncated) {
            Text(
                text = "A lista é muito grande: mostrando as primeiras músicas.",
                color = GP.textSecondary, fontSize = 12.sp,
            )
        }

        // At this point ui.tracks is known to be non-empty, so an empty result means the query
        // matched nothing. The query is trimmed before it is quoted in the message.
        if (visible.isEmpty()) {
            Box(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = "Nenhuma música encontrada para \"${ui.query.trim()}\".",
                    color = GP.textTertiary, fontSize = 14.sp, textAlign = TextAlign.Center,
                )
            }
        } else {
            LazyColumn(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Rows are keyed by id so they keep their identity when the filter changes.
                // LazyColumn rejects duplicate keys, so ids must be unique within visible. A track
                // is on unless its id is in ui.disabled, and every row is locked while a save
                // runs.
                items(visible, key = { it.id }) { t ->
                    TrackRow(t, enabled = t.id !in ui.disabled, locked = ui.saving) { vm.toggle(t.id) }
                }
            }
        }
        // An optional result message appears above the action button. It is given no onDismiss, so
        // it cannot be tapped here.
        ui.notice?.let { n -> NoticeBox(n) }
        // During a save, the progress row replaces the button, so save cannot be pressed twice.
        if (ui.saving) {
            SavingRow()
        } else {
            // The label depends on hasChanges, but whether the button can be pressed depends on
            // canSave from the view model.
            MrcPrimaryButton(
                text = if (ui.hasChanges) "Salvar" else "Sem alterações",
                onClick = vm::save,
                modifier = Modifier.fillMaxWidth(),
                enabled = ui.canSave,
                disabledColor = DisabledConnect,
            )
        }
    }
}

/**
 * Aviso com a cor do tipo: âmbar para erro, verde para os demais, com fundo e borda translúcidos
 * do mesmo tom. Com [onDismiss], tocar dispensa.
 */
@Composable
internal fun NoticeBox(n: Notice, onDismiss: (() -> Unit)? = null) {
    // Error notices are tinted amber and all others green. The background uses the tint at 12%
    // alpha and the border at 45%.
    val tint = if (n.error) GP.amber else GP.green
    val shape = RoundedCornerShape(14.dp)
    Text(
        text = n.text,
        modifier = Modifier.fillMaxWidth().clip(shape)
            .background(tint.copy(alpha = 0.12f))
            .border(1.dp, tint.copy(alpha = 0.45f), shape)
            .then(if (onDismiss != null) Modifier.clickable(onClickLabel = "Dispensar aviso", role = Role.Button, onClick = onDismiss) else Modifier)
            .padding(12.dp),
        color = tint,
        fontSize = 13.sp, fontWeight = FontWeight.SemiBold, lineHeight = 18.sp,
    )
}

/** Linha de progresso que toma o lugar do botão de salvar. */
@Composable
internal fun SavingRow() {
    Row(
        modifier = Modifier.fillMaxWidth().heightIn(min = 56.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(28.dp), color = GP.green, strokeWidth = 3.dp,
        )
        Spacer(Modifier.width(12.dp))
        Text(
            text = "Salvando…",
            color = GP.textTertiary, fontSize = 14.sp,
        )
    }
}

/** Campo de busca; [hint] aparece enquanto está vazio. Também serve a busca de inserções. */
@Composable
internal fun SearchField(value: String, onChange: (String) -> Unit, hint: String = "Buscar música") {
    // The field keeps no text state of its own. It shows value and reports each edit through
    // onChange, and the caller must feed the new text back in.
    BasicTextField(
        value = value, onValueChange = onChange, singleLine = true,
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        textStyle = TextStyle(color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Medium),
        cursorBrush = SolidColor(GP.green),
        modifier = Modifier.fillMaxWidth().height(48.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(Color.White.copy(alpha = 0.08f))
            .border(1.dp, Color.White.copy(alpha = 0.2f), RoundedCornerShape(16.dp)),
        decorationBox = { inner ->
            Box(
                modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
                contentAlignment = Alignment.CenterStart,
            ) {
                // Texto de dica só enquanto o campo está vazio.
                if (value.isEmpty()) Text(hint, color = Placeholder, fontSize = 15.sp, fontWeight = FontWeight.Medium)
                // inner() draws the actual editable text and cursor. Without this call the field
                // shows no input, and the hint sits under it in the same Box.
                inner()
            }
        },
    )
}

/**
 * Linha inteira alternável (papel Switch para o leitor de tela); bloqueada enquanto salva.
 */
@Composable
private fun TrackRow(t: TrackItem, enabled: Boolean, locked: Boolean, onToggle: () -> Unit) {
    // The modifiers are applied in order. clip comes before background so the fill has rounded
    // corners. toggleable comes before padding so the touch target covers the whole row, padding
    // included.
    Row(
        modifier = Modifier.fillMaxWidth().heightIn(min = 64.dp)
            .tvFocus(RoundedCornerShape(16.dp))
            .clip(RoundedCornerShape(16.dp))
            .background(if (enabled) Color.White.copy(alpha = 0.05f) else Color.White.copy(alpha = 0.02f))
            .border(
                1.dp,
                Color.White.copy(alpha = if (enabled) 0.12f else 0.06f),
                RoundedCornerShape(16.dp),
            )
            .toggleable(
                value = enabled, enabled = !locked, role = Role.Switch,
                onValueChange = { onToggle() },
            )
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            MrcMarqueeText(
                text = t.title,
                color = if (enabled) GP.textPrimary else GP.textSecondary,
                fontSize = 15.sp, fontWeight = FontWeight.Bold,
            )
            // When the duration text comes back empty, the second line is left out and the row
            // shows only the title.
            val meta = TrackSelectionLogic.duration(t.durationSec)
            if (meta.isNotEmpty()) Text(text = meta, color = GP.textSecondary, fontSize = 12.sp, fontWeight = FontWeight.Medium)
        }
        SwitchPill(on = enabled)
    }
}

@Composable
internal fun SwitchPill(on: Boolean) {
    // The thumb's side is set by contentAlignment. With on, the 22dp thumb and its 3dp padding sit
    // at the right end, starting at 52 − 3 − 22 = 27dp. The 30dp height leaves 4dp of space above
    // and below it.
    Box(
        modifier = Modifier.width(52.dp).height(30.dp).clip(RoundedCornerShape(15.dp))
            .background(if (on) GP.green else Color.White.copy(alpha = 0.12f))
            .border(1.dp, if (on) GP.green else Color.White.copy(alpha = 0.25f), RoundedCornerShape(15.dp)),
        contentAlignment = if (on) Alignment.CenterEnd else Alignment.CenterStart,
    ) {
        Box(
            modifier = Modifier.padding(horizontal = 3.dp).size(22.dp).clip(CircleShape)
                .background(if (on) GP.onAccent else Color.White.copy(alpha = 0.7f)),
        )
    }
}

/**
 * Fills the space it is given and centers its content both ways. The loading, error and empty
 * states use it.
 */
@Composable
private fun Centered(content: @Composable ColumnScope.() -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().padding(horizontal = 12.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
        content = content,
    )
}
