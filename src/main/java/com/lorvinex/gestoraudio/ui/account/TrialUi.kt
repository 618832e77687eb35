/*
 * Builds the Compose pieces that steer an account without an active player toward buying one or
 * starting a one-day trial. NeedPlayerDialog is driven only by its parameters and returns every
 * choice through callbacks. TrialFab is a standalone orange button. TopBanner reads the trial end
 * time and a billing notice from TrialBannerViewModel's state flows. The three colour constants
 * are shared, so changing one restyles the dialog's trial button, the FAB and the banner together.
 */
package com.lorvinex.gestoraudio.ui.account

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.lorvinex.gestoraudio.ui.components.MrcPrimaryButton
import com.lorvinex.gestoraudio.ui.components.tvFocus
import com.lorvinex.gestoraudio.ui.theme.GP
import kotlinx.coroutines.delay

/**
 * Trial accent used for the FAB background, the dialog's trial border and spinner, and the banner
 * background whenever billingWins is false.
 */
val TrialOrange = Color(0xFFF59E0B)
/**
 * Content colour paired with TrialOrange. It is used for the FAB text, the banner text, and the
 * banner button background in trial style.
 */
val TrialOnOrange = Color(0xFF2B1A00)
/**
 * Used only when billingWins is true, first as the banner background and then as the button's text
 * colour.
 */
val BillingRed = Color(0xFFC62828)

/**
 * Dialog mostrado quando a conta não tem player ativo. Duas saídas:
 * CONTRATAR e, se ainda disponível, TESTAR GRÁTIS POR 1 DIA.
 */
@Composable
fun NeedPlayerDialog(
    trialAvailable: Boolean,
    loading: Boolean,
    error: String?,
    onBuy: () -> Unit,
    onTrial: () -> Unit,
    onDismiss: () -> Unit,
) = AlertDialog(
    onDismissRequest = { if (!loading) onDismiss() },
    title = { Text("Liberar o app") },
    text = {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(
                "Sua conta está pronta, mas o app só libera a programação e as playlists quando existe um player ativo.",
                color = GP.TextSecondary,
                fontSize = 14.sp,
                lineHeight = 20.sp,
            )
            // The trial sentence and the trial button below depend on the same flag, so the text
            // never offers a trial that the buttons cannot start.
            if (trialAvailable) {
                Text(
                    "Quer conhecer antes? Libere um player de teste por 1 dia, sem pagar. Você entra no app na hora.",
                    color = GP.TextSecondary,
                    fontSize = 14.sp,
                    lineHeight = 20.sp,
                )
            }
            // A null error adds nothing. Otherwise the message appears under the explanation in
            // the amber accent and stays there until the caller passes null.
            error?.let {
                Text(
                    it,
                    color = GP.Amber,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                    lineHeight = 18.sp,
                )
            }
        }
    },
    confirmButton = {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // This button is disabled while loading, and onDismissRequest also ignores dismissal
            // in that state. During a pending request the user can neither close the dialog nor
            // start a second action.
            MrcPrimaryButton(
                text = "Contratar player",
                onClick = onBuy,
                enabled = !loading,
                modifier = Modifier.fillMaxWidth(),
            )
            if (trialAvailable) {
                // While loading, the trial button is replaced by a spinner in a box with the same
                // 52 dp minimum height, so the dialog does not change size. When trialAvailable is
                // false, loading only disables the buy button.
                if (loading) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 52.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(28.dp),
                            color = TrialOrange,
                            strokeWidth = 3.dp,
                        )
                    }
                } else {
                    // One shape is shared by the focus, clip and border modifiers. clip comes
                    // before border and clickable, so the click ripple stays inside the rounded
                    // corners.
                    val trialShape = RoundedCornerShape(26.dp)
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 52.dp)
                            .tvFocus(trialShape)
                            .clip(trialShape)
                            .border(BorderStroke(2.dp, TrialOrange), trialShape)
                            .clickable(role = Role.Button, onClick = onTrial),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            "Teste grátis por 1 dia",
                            color = TrialOrange,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
            }
        }
    },
    containerColor = GP.Navy,
)

/**
 * Botão flutuante laranja do trial.
 */
@Composable
fun TrialFab(onClick: () -> Unit, modifier: Modifier = Modifier) {
    // Only the colours are fixed here; position and size come from the caller's modifier.
    ExtendedFloatingActionButton(
        onClick = onClick,
        modifier = modifier,
        containerColor = TrialOrange,
        contentColor = TrialOnOrange,
    ) {
        Text("Ativar player")
    }
}

/**
 * Faixa única no topo do app:
 *  - conta em trial: CONTAGEM REGRESSIVA + "ATIVAR PLAYER";
 *  - conta comum com aviso de cobrança: o texto e o botão do aviso
 *    no lugar da contagem (o botão chama onOpenOrders).
 * Uma coisa só — ou contagem ou aviso, nunca as duas ao mesmo tempo.
 */
@Composable
fun TopBanner(
    onActivate: () -> Unit,
    onOpenOrders: () -> Unit,
    viewModel: TrialBannerViewModel = hiltViewModel(),
) {
    // endsAtMs is compared with System.currentTimeMillis, so it is read as epoch milliseconds. A
    // value of zero or less counts as no trial.
    val endsAt by viewModel.endsAtMs.collectAsState()
    val billing by viewModel.billing.collectAsState()
    // Relógio da contagem regressiva, atualizado a cada 30 s.
    var now by remember { mutableStateOf(System.currentTimeMillis()) }
    // Keyed on endsAt: a new end time cancels the loop and restarts it, refreshing now at once.
    // The loop also stops when the banner leaves composition. Between ticks the countdown can lag
    // by up to 30 s.
    LaunchedEffect(endsAt) {
        while (true) {
            now = System.currentTimeMillis()
            delay(30_000L)
        }
    }

    val isTrial = endsAt > 0L
    val b = billing
    // Nothing is drawn when there is neither a running trial nor a billing notice.
    if (!isTrial && b == null) return

    // Fora do trial, aviso vencido ou congelado aparece em vermelho.
    val billingWins = !isTrial && b != null && (b.kind == "overdue" || b.kind == "frozen")
    // A running trial always wins, and the billing notice is then ignored entirely. Red applies
    // only to the kinds overdue and frozen. Any other kind keeps the orange style but shows the
    // notice's own text.
    val bg = if (billingWins) BillingRed else TrialOrange
    val fg = if (billingWins) Color.White else TrialOnOrange
    // Example: with endsAt 5,400,000 ms after now, bannerText receives 5,400,000. Once the end has
    // passed it receives a negative value, because nothing clamps it here.
    val text = if (isTrial) {
        TrialLogic.bannerText(endsAt - now)
    } else {
        b?.text ?: ""
    }
    // A null billing button becomes blank, which hides the button below.
    val button = if (isTrial) "ATIVAR PLAYER" else (b?.button ?: "")
    val onClick = if (isTrial) onActivate else onOpenOrders

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(bg)
            .padding(horizontal = 14.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text all the width the button leaves free, and maxLines = 1 keeps
        // the bar to a single line.
        Text(
            text,
            color = fg,
            fontSize = 12.sp,
            fontWeight = FontWeight.ExtraBold,
            maxLines = 1,
            textAlign = TextAlign.Start,
            modifier = Modifier.weight(1f),
        )
        // The click target exists only when there is a label. With a blank label, a billing banner
        // shows text with no way to open orders.
        if (button.isNotBlank()) {
            val shape = RoundedCornerShape(14.dp)
            Box(
                modifier = Modifier
                    .tvFocus(shape)
                    .clip(shape)
                    .background(if (billingWins) Color.White else TrialOnOrange)
                    .clickable(role = Role.Button, onClickLabel = button.lowercase(), onClick = onClick)
                    .padding(horizontal = 12.dp, vertical = 5.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The button inverts the bar: red text on white in billing mode, and white text on
                // the dark content colour in trial mode.
                Text(
                    button,
                    color = if (billingWins) BillingRed else Color.White,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.ExtraBold,
                    maxLines = 1,
                )
            }
        }
    }
}
