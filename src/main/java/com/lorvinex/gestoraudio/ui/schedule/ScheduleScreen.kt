/*
 * Draws the schedule screen: a title row with an edit button, two info tiles, a sequence header
 * with the last sync time, an optional status message and the list of entries. Everything comes
 * from the view model's `ui` flow, collected as Compose state. Each time the flow emits, the
 * screen recomposes. Until `loaded` is true the list slot stays blank. After that it shows either
 * the empty card or a lazy list whose items are built by `ScheduleItemContent` and keyed by
 * `TimelineEntryKey`. `SequenceRow` draws one entry, and its colours, border and icons depend on
 * whether the entry is live, pending or a music type.
 */
package com.lorvinex.gestoraudio.ui.schedule

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.lorvinex.gestoraudio.R
import com.lorvinex.gestoraudio.core.schedule.ProgrammingTimeline
import com.lorvinex.gestoraudio.core.schedule.TimelineEntry
import com.lorvinex.gestoraudio.ui.components.MrcEqualizer
import com.lorvinex.gestoraudio.ui.components.MrcMarqueeText
import com.lorvinex.gestoraudio.ui.components.tvFocus
import com.lorvinex.gestoraudio.ui.theme.GP
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Programação: a sequência de áudios que o player executa, com os dados da grade.
 */
@Composable
fun ScheduleScreen(
    onEdit: () -> Unit,
    viewModel: com.lorvinex.gestoraudio.ui.schedule.ScheduleViewModel = hiltViewModel(),
) {
    // The `State` object is kept as well as the delegated value below, because it is passed whole
    // to `ScheduleItemContent` rather than as a single snapshot of the UI state.
    val uiState = viewModel.ui.collectAsState()
    // Reading `ui` inside this function makes the whole screen recompose on every emission of the
    // flow.
    val ui by uiState
    // A new formatter is built on each recomposition and formats in the device's default time zone
    // on a 24-hour clock. startMs is read as epoch milliseconds, so 13:05 local time shows as
    // "13:05".
    val fmt = SimpleDateFormat("HH:mm", Locale("pt", "BR"))

    // The list below uses `weight(1f)`, so it takes whatever height the header rows leave and
    // scrolls inside that space instead of growing the column past the screen.
    Column(
        Modifier.fillMaxSize().padding(start = 20.dp, end = 20.dp, top = 18.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // Título + lápis (editar músicas), alinhado ao topo.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            // The weight lets the text column take all width left beside the 44dp button, so a
            // long subtitle wraps rather than pushing the button off the row.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text("Programação", color = GP.textPrimary, fontSize = 26.sp, fontWeight = FontWeight.ExtraBold, lineHeight = 30.sp)
                Text("O que vai tocar no rádio do seu estabelecimento.", color = GP.textSecondary, fontSize = 13.sp, fontWeight = FontWeight.Medium)
            }
            // Lápis em círculo: navega para a escolha das músicas.
            Box(
                Modifier
                    .size(44.dp)
                    .tvFocus(CircleShape)
                    .clip(CircleShape)
                    .background(Color.White.copy(alpha = 0.06f))
                    .border(1.dp, Color.White.copy(alpha = 0.16f), CircleShape)
                    .clickable(
                        onClickLabel = "Escolher as músicas da programação",
                        role = Role.Button,
                        onClick = onEdit,
                    ),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    painterResource(R.drawable.ic_mrc_edit),
                    contentDescription = "Editar as músicas da programação",
                    modifier = Modifier.size(20.dp),
                    tint = GP.textPrimary,
                )
            }
        }

        // Funcionamento e playlist ativa.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Both tiles have weight 1, so they split the row width evenly after the 12dp gap.
            InfoTile(label = "FUNCIONAMENTO", value = ui.hours, modifier = Modifier.weight(1f))
            InfoTile(label = "PLAYLIST ATIVA", value = ui.playlist, modifier = Modifier.weight(1f))
        }

        // Cabeçalho da sequência + última sincronização.
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The weight on the label pushes the sync text to the end edge of the row.
            Text("SEQUÊNCIA", modifier = Modifier.weight(1f), color = GP.textSecondary, fontSize = 11.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.6.sp)
            Text("Última sincronização: ${ui.lastSync}", color = GP.textSecondary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
        }

        // Mensagem de status, exibida só quando houver texto.
        if (ui.message.isNotEmpty()) {
            // This is drawn in amber and sits between the header and the list, so it pushes the
            // list down while it is present.
            Text(ui.message, color = GP.amber, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, lineHeight = 17.sp)
        }

        when {
            // Before the first load, nothing is drawn here, so an empty entry list is not mistaken
            // for "no audio ready" and the empty card does not show early.
            !ui.loaded -> Unit
            // The empty card appears only once `loaded` is true and the list has no entries.
            ui.entries.isEmpty() -> EmptyCard()
            else -> LazyColumn(
                modifier = Modifier.fillMaxWidth().weight(1f),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                contentPadding = PaddingValues(bottom = 16.dp),
            ) {
                // Built once per run of the list's content lambda and shared by every item. Each
                // item calls it with its own `LazyItemScope` receiver and index. Keys must be
                // unique across entries, since a lazy list rejects duplicate keys.
                val content = ScheduleItemContent(ui.entries, fmt, uiState, viewModel)
                items(
                    ui.entries.size,
                    key = { TimelineEntryKey(ui.entries[it]) },
                ) { index ->
                    content.invoke(this, index)
                }
            }
        }
    }
}

@Composable
private fun InfoTile(label: String, value: String, modifier: Modifier) {
    // Same 18dp shape as the sequence rows and the empty card, so the tiles match them.
    val shape = RoundedCornerShape(18.dp)
    Column(
        modifier.clip(shape).background(Color.White.copy(alpha = 0.05f)).border(1.dp, Color.White.copy(alpha = 0.08f), shape)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(label, color = GP.textSecondary, fontSize = 10.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.3.sp, maxLines = 1)
        // The value scrolls as a marquee instead of wrapping, so the tile height stays fixed
        // however long the text is.
        MrcMarqueeText(value, color = GP.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Draws one timeline entry as a rounded card. `live` takes precedence over the music/other split
 * for the background, so a live non-music entry gets the green gradient, not amber. `pending` only
 * changes the border, the padding and the subtitle. When `onPlay` is null, the card gets no focus
 * modifier, no click handler and no play arrow, so it is display-only.
 */
@Composable
internal fun SequenceRow(
    e: TimelineEntry,
    time: String,
    pending: Boolean = false,
    onPlay: (() -> Unit)? = null,
) {
    val shape = RoundedCornerShape(18.dp)
    // Every type that `isMusic` rejects counts as programmed content here.
    val music = ProgrammingTimeline.isMusic(e.type)
    val promo = !music
    // Fundo: gradiente verde no ar, âmbar para programadas, neutro para músicas.
    val bg = when {
        e.live -> Modifier.background(
            Brush.linearGradient(
                listOf(
                    GP.green.copy(alpha = 0.28f),
                    GP.navy,
                    GP.navy,
                ),
            ),
        )
        promo -> Modifier.background(GP.amber.copy(alpha = 0.07f))
        else -> Modifier.background(Color.White.copy(alpha = 0.05f))
    }
    // Borda verde no ar ou durante a troca; âmbar para programadas.
    val borderColor = when {
        // A pending entry gets the green 2dp border even when it is not live, marking the switch
        // in progress.
        e.live || pending -> GP.green
        promo -> GP.amber.copy(alpha = 0.6f)
        else -> Color.White.copy(alpha = 0.08f)
    }
    // `clip` comes before the background, border and `clickable`, so all of them, including the
    // ripple, follow the rounded shape. The padding shrinks by 1dp when the border grows by 1dp (2
    // + 13 and 1 + 14 both give 15dp). `IntrinsicSize.Min` gives the row a definite height, so the
    // divider's `fillMaxHeight` matches the tallest child.
    Row(
        Modifier
            .fillMaxWidth()
            .then(if (onPlay != null) Modifier.tvFocus(shape) else Modifier)
            .clip(shape)
            .then(bg)
            .border(BorderStroke(if (e.live || pending) 2.dp else 1.dp, borderColor), shape)
            .then(
                if (onPlay != null) Modifier.clickable(
                    onClickLabel = "Tocar agora",
                    role = Role.Button,
                    onClick = onPlay,
                ) else Modifier,
            )
            .padding(if (e.live || pending) 13.dp else 14.dp)
            .height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The fixed 52dp width keeps the dividers of all rows aligned whatever the time text is.
        Text(
            time,
            modifier = Modifier.width(52.dp),
            color = if (e.live) GP.green else GP.textPrimary,
            fontSize = 13.sp,
            fontWeight = FontWeight.ExtraBold,
            maxLines = 1,
            textAlign = TextAlign.Center,
        )
        // This 1dp vertical rule stretches to the row height only because of the intrinsic height
        // set on the row.
        Box(
            Modifier
                .width(1.dp)
                .fillMaxHeight()
                .background(GP.green.copy(alpha = 0.5f)),
        )
        // The subtitle is green whenever the entry is pending or not music, and grey only for
        // music that is not pending.
        Column(
            Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(3.dp),
        ) {
            MrcMarqueeText(e.title, color = GP.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            // Durante a troca, mostra "TROCANDO…" no lugar do subtítulo.
            MrcMarqueeText(
                text = if (pending) "TROCANDO…" else ProgrammingTimeline.subtitle(e.type, e.artist),
                color = if (music && !pending) GP.textSecondary else GP.green,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.sp,
            )
        }
        // Non-music rows always show the megaphone, live or not. The play arrow appears only for
        // music that is not live and has an `onPlay` handler.
        if (promo) {
            // Programada: círculo âmbar com megafone; a descrição nomeia o tipo.
            Box(
                Modifier
                    .size(36.dp)
                    .clip(androidx.compose.foundation.shape.CircleShape)
                    .background(GP.amber.copy(alpha = 0.16f)),
                contentAlignment = Alignment.Center,
            ) {
                // The tag is lowercased and its first character uppercased, so a tag such as "AB
                // CD" is read out as "Ab cd".
                Icon(
                    painterResource(R.drawable.ic_mrc_megaphone),
                    contentDescription = ProgrammingTimeline.tag(e.type)
                        .lowercase().replaceFirstChar { it.uppercase() },
                    modifier = Modifier.size(22.dp),
                    tint = GP.amber,
                )
            }
        } else if (!e.live && onPlay != null) {
            // O card inteiro toca a faixa; a seta indica essa ação.
            Icon(
                painterResource(R.drawable.ic_mrc_play),
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = GP.textSecondary,
            )
        }
        // The "NO AR" pill is added after any icon, so a live non-music row shows both the
        // megaphone and the pill.
        if (e.live) {
            // Marcador "NO AR": pill verde com equalizador animado.
            Row(
                Modifier
                    .clip(RoundedCornerShape(16.dp))
                    .background(GP.green)
                    .padding(horizontal = 10.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // `active` is fixed to true here, so the equalizer animates for as long as the
                // entry is live.
                MrcEqualizer(active = true, color = GP.onAccent, size = 14.dp)
                Text("NO AR", color = GP.onAccent, fontSize = 10.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = 0.8.sp)
            }
        }
    }
}

@Composable
private fun EmptyCard() {
    // Uses the same shape and translucent border as the info tiles.
    val shape = RoundedCornerShape(18.dp)
    Column(
        Modifier.fillMaxWidth().clip(shape).background(Color.White.copy(alpha = 0.05f)).border(1.dp, Color.White.copy(alpha = 0.08f), shape).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text("Nenhum áudio pronto", color = GP.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        // Tertiary colour sets this hint apart from the primary heading above.
        Text("Quando a programação for sincronizada e os áudios forem baixados, eles aparecem aqui.", color = GP.textTertiary, fontSize = 13.sp)
    }
}
