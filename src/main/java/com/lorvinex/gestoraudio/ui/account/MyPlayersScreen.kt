/*
 * Renders the account's players screen from one UI state object published by MyPlayersViewModel,
 * and sends every user action back to that view model (load, onPlayerTap, dismissEnterError). A
 * card tap reaches onPlayerTap; when the view model then sets confirmFor, a confirmation dialog
 * appears whose buttons are the EnterPlayerAction and CancelEnterAction callbacks. PlayerCard
 * turns one AccountPlayerDto into a card using MyPlayersLogic for the status, expiry and canEnter
 * decisions. The flags for main, entering and in-use come from the screen's state. pillKind
 * translates MyPlayersLogic severities into MrcPillKind values.
 */
package com.lorvinex.gestoraudio.ui.account

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.lorvinex.gestoraudio.R
import com.lorvinex.gestoraudio.data.models.network.AccountPlayerDto
import com.lorvinex.gestoraudio.ui.components.MrcPillKind
import com.lorvinex.gestoraudio.ui.components.MrcSecondaryButton
import com.lorvinex.gestoraudio.ui.components.MrcStatusPill
import com.lorvinex.gestoraudio.ui.components.tvFocus
import com.lorvinex.gestoraudio.ui.theme.GP

/**
 * Meus players. Lista os players da conta, destaca o principal, e o tap em um player pede
 * confirmação antes de trocar o player deste aparelho.
 */
@Composable
fun MyPlayersScreen(
    onBack: (() -> Unit)? = null,
    onExitAccount: (() -> Unit)? = null,
    viewModel: MyPlayersViewModel = hiltViewModel(),
) {
    // Every branch below reads this one snapshot, and the screen recomposes whenever the view
    // model emits a new state.
    val ui by viewModel.ui.collectAsState()

    // Back só é tratado quando há onBack.
    if (onBack != null) BackHandler { onBack() }

    // The layout is header, list, then footer buttons. The list takes weight(1f), so it absorbs
    // the remaining height and keeps the footer buttons at the bottom whatever the list length.
    Column(
        Modifier
            .fillMaxSize()
            .padding(start = 20.dp, top = 14.dp, end = 20.dp, bottom = 12.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // Cabeçalho: link pequeno para Opções (chevron + texto), e quando há conta mostra o e-mail no topo.
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // The header link and the system back handler share the same onBack, so both go to the
            // same place. Without onBack, neither appears.
            if (onBack != null) {
                val linkShape = RoundedCornerShape(12.dp)
                // clip comes before clickable, so the ripple stays inside the rounded shape.
                // heightIn keeps the link at least 44dp tall even though its content is only 18dp.
                Row(
                    modifier = Modifier
                        .heightIn(min = 44.dp)
                        .tvFocus(linkShape)
                        .clip(linkShape)
                        .clickable(role = Role.Button, onClick = onBack)
                        .padding(end = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_mrc_chevron_left), contentDescription = null,
                        modifier = Modifier.size(18.dp), tint = GP.textTertiary,
                    )
                    Text("Opções", color = GP.textTertiary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                }
            }
            Text("Meus players", color = GP.textPrimary, fontSize = 26.sp, fontWeight = FontWeight.ExtraBold, lineHeight = 30.sp)
            // isNotBlank treats a whitespace-only email as missing, so the generic subtitle is
            // shown instead of "Conta: ".
            Text(
                if (ui.accountEmail.isNotBlank()) "Conta: ${ui.accountEmail}" else "Players contratados na sua conta.",
                color = GP.textSecondary, fontSize = 13.sp, fontWeight = FontWeight.Medium,
            )
        }

        // Lista: área scrollável. O rodapé (atualizar/sair) fica fora do scroll.
        Column(
            Modifier.fillMaxWidth().weight(1f).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Branch order decides what wins. Loading is checked first, so an old error stays
            // hidden while a reload runs. The list shows only when neither loading nor error is
            // set.
            when {
                ui.loading -> Column(
                    Modifier.fillMaxWidth().padding(top = 32.dp),
                    horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top,
                ) {
                    CircularProgressIndicator(color = GP.green)
                    Spacer(Modifier.height(12.dp))
                    Text("Carregando players…", color = GP.textSecondary, fontSize = 14.sp)
                }
                ui.error != null -> {
                    // The elvis fallback only keeps the text non-null. The branch is reached
                    // because error was not null.
                    Text(ui.error ?: "", color = GP.amber, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, lineHeight = 20.sp)
                    // Retry calls the same load as the footer's Atualizar button.
                    MrcSecondaryButton("Tentar de novo", viewModel::load, Modifier.fillMaxWidth())
                }
                else -> {
                    // Conta sem player mostra um aviso no lugar da lista.
                    if (ui.players.isNotEmpty()) {
                        // The enter-error banner shows only above a non-empty list. Tapping it
                        // calls dismissEnterError, and no other control on this screen clears it.
                        ui.enterError?.let { msg ->
                            val warnShape = RoundedCornerShape(14.dp)
                            Text(
                                msg,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clip(warnShape)
                                    .background(GP.amber.copy(alpha = 0.10f))
                                    .border(1.dp, GP.amber.copy(alpha = 0.5f), warnShape)
                                    .clickable(onClickLabel = "Dispensar aviso", role = Role.Button, onClick = { viewModel.dismissEnterError() })
                                    .padding(12.dp),
                                color = GP.amber, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, lineHeight = 18.sp,
                            )
                        }
                        // The main card is chosen by position. A mainIndex outside 0 until
                        // players.size marks no card as main. The in-use match ignores case, so a
                        // device code "ab12" matches playerCode "AB12". The isNotEmpty guard stops
                        // an empty device code from matching anything.
                        ui.players.forEachIndexed { i, p ->
                            PlayerCard(
                                p = p,
                                main = i == ui.mainIndex,
                                entering = ui.enteringId == p.id,
                                inUse = ui.devicePlayerCode.isNotEmpty() &&
                                    ui.devicePlayerCode.equals(p.playerCode, ignoreCase = true),
                                onClick = { viewModel.onPlayerTap(p) },
                            )
                        }
                    } else {
                        // An empty, loaded list with no error shows this hint instead of cards.
                        // Any enterError banner is not shown in this case.
                        Text(
                            "Esta conta ainda não tem nenhum player. Escolha um na Loja para começar a usar a programação e as playlists.",
                            modifier = Modifier.fillMaxWidth().padding(top = 24.dp),
                            color = GP.textTertiary, fontSize = 14.sp, textAlign = TextAlign.Center, lineHeight = 20.sp,
                        )
                    }
                }
            }
        }

        // Atualizar is hidden while loading and on error, since the error branch already offers
        // its own retry button.
        if (!ui.loading && ui.error == null) MrcSecondaryButton("Atualizar", viewModel::load, Modifier.fillMaxWidth())
        // Exit is offered in every state, including loading and error.
        if (onExitAccount != null) MrcSecondaryButton("Sair da conta", onClick = onExitAccount, modifier = Modifier.fillMaxWidth())
    }

    // Confirmação antes de trocar o player deste aparelho.
    ui.confirmFor?.let { p ->
        AlertDialog(
            onDismissRequest = CancelEnterAction(viewModel),
            confirmButton = { TextButton(onClick = EnterPlayerAction(viewModel, p)) { Text("Confirmar") } },
            dismissButton = { TextButton(onClick = CancelEnterAction(viewModel)) { Text("Cancelar") } },
            title = { Text("Trocar o player deste aparelho?") },
            text = { Text("Este aparelho vai passar a tocar o player ${if (p.name.isBlank()) "escolhido" else p.name}.", color = GP.textSecondary) },
            containerColor = GP.navy,
        )
    }
}

/**
 * Builds one card. The status pill and expiry origin come from MyPlayersLogic, and the entering
 * and inUse flags pick the footer text. Only entering disables the tap; cards that are in use or
 * not yet enterable still call onClick.
 */
@Composable
private fun PlayerCard(p: AccountPlayerDto, main: Boolean, entering: Boolean, inUse: Boolean, onClick: () -> Unit) {
    val shape = RoundedCornerShape(20.dp)
    val status = MyPlayersLogic.status(p)
    val origin = MyPlayersLogic.expiryOrigin(p)
    // shadow comes before clip, so the green glow of the main card draws outside the rounded edge.
    // surface is drawn over navyMid.
    Column(
        Modifier
            .fillMaxWidth()
            .then(if (main) Modifier.shadow(8.dp, shape, ambientColor = GP.green.copy(alpha = 0.55f), spotColor = GP.green.copy(alpha = 0.55f)) else Modifier)
            .tvFocus(shape).clip(shape).background(GP.navyMid).background(GP.surface)
            .border(if (main) 1.5.dp else 1.dp, if (main) GP.green else GP.border, shape)
            .clickable(enabled = !entering, onClickLabel = "Entrar neste player", role = Role.Button, onClick = onClick),
        verticalArrangement = Arrangement.spacedBy(0.dp),
    ) {
        // Body section with padding. It is separated from the action row by the divider further
        // down.
        Column(Modifier.fillMaxWidth().padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Cabeçalho do card: nome com o pill de status à direita.
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    // ifBlank shows "Player" for empty or whitespace-only names.
                    Text(p.name.ifBlank { "Player" }, color = GP.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold, lineHeight = 22.sp)
                    if (p.storeName.isNotBlank()) Text("Loja: ${p.storeName}", color = GP.textSecondary, fontSize = 13.sp, fontWeight = FontWeight.Medium)
                }
                MrcStatusPill(status.text, kind = pillKind(status.kind))
            }
            // The row appears only when there is a badge to show. The dot separator needs both
            // main and trial, so it never appears alone.
            if (main || p.isTrial) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    if (main) Text("PRINCIPAL", color = GP.green, fontSize = 11.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = 1.5.sp)
                    if (main && p.isTrial) Text("·", color = GP.textMuted, fontSize = 11.sp)
                    if (p.isTrial) Text("Player de teste", color = GP.amber, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
            }
            // Vencimento e sua origem; a cor do vencimento segue a severidade.
            Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                // Expiry text turns amber only for ERROR severity. WARN and the other kinds keep
                // the primary color.
                Text(
                    MyPlayersLogic.expiryLine(p),
                    color = if (MyPlayersLogic.expiryKind(p) == MyPlayersLogic.Kind.ERROR) GP.amber else GP.textPrimary,
                    fontSize = 15.sp, fontWeight = FontWeight.Bold,
                )
                // origin is computed once above, and its line is omitted when blank.
                if (origin.isNotBlank()) Text(origin, color = GP.textSecondary, fontSize = 12.sp, lineHeight = 17.sp)
            }
            // The frozen notice is independent of the status pill, so it can show alongside any
            // status.
            if (p.frozen) {
                Text("Programação congelada. Regularize o pagamento para voltar a tocar com o mesmo código.", color = GP.amber, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, lineHeight = 17.sp)
            }
            // playerCode may be null. isNullOrBlank hides the code line for null, empty or
            // whitespace codes.
            if (!p.playerCode.isNullOrBlank()) {
                Text("Código  ${p.playerCode}", color = GP.textTertiary, fontSize = 12.sp, fontWeight = FontWeight.Medium, letterSpacing = 1.sp)
            }
        }
        // One-pixel divider between the body and the action row.
        Box(Modifier.fillMaxWidth().height(1.dp).background(Color.White.copy(alpha = 0.08f)))
        // The action row keeps a 48dp minimum height, so switching between its states does not
        // change the card height.
        Row(Modifier.fillMaxWidth().heightIn(min = 48.dp).padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The first match wins. An entering player shows the spinner even if it is in use. An
            // in-use player shows "Em uso" even when canEnter would be false. Only the remaining
            // players depend on canEnter.
            when {
                entering -> {
                    // This spinner is small and sized to the text. The card is already disabled by
                    // clickable(enabled = !entering).
                    CircularProgressIndicator(Modifier.size(18.dp), color = GP.green, strokeWidth = 2.dp)
                    Text("Entrando…", color = GP.textSecondary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                }
                inUse -> Text("Em uso neste aparelho", Modifier.weight(1f), color = GP.green, fontSize = 13.sp, fontWeight = FontWeight.ExtraBold)
                // A player that is not in use and not entering reaches here. If canEnter rejects
                // it, the card shows "Código ainda não liberado", but the card can still be
                // tapped.
                MyPlayersLogic.canEnter(p) -> {
                    Text("Entrar neste player", Modifier.weight(1f), color = GP.green, fontSize = 13.sp, fontWeight = FontWeight.ExtraBold)
                    Text("›", color = GP.green, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold)
                }
                else -> Text("Código ainda não liberado", color = GP.textMuted, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

// Mapeia a severidade lógica para o pill padronizado (WARN usa o pill Offline).
private fun pillKind(kind: MyPlayersLogic.Kind): MrcPillKind = when (kind) {
    // The when is exhaustive over Kind, so adding a Kind value stops compilation here until it is
    // mapped.
    MyPlayersLogic.Kind.OK -> MrcPillKind.Ok
    MyPlayersLogic.Kind.NEUTRAL -> MrcPillKind.Neutral
    // WARN has no pill of its own and is shown with the Offline pill style.
    MyPlayersLogic.Kind.WARN -> MrcPillKind.Offline
    MyPlayersLogic.Kind.ERROR -> MrcPillKind.Error
}
