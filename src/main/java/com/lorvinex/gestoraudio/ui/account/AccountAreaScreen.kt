package com.lorvinex.gestoraudio.ui.account

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.lorvinex.gestoraudio.ui.activation.ActivationScreen
import com.lorvinex.gestoraudio.ui.components.MrcHeaderStrip
import com.lorvinex.gestoraudio.ui.components.tvFocus
import com.lorvinex.gestoraudio.ui.store.StoreIntent
import com.lorvinex.gestoraudio.ui.store.StoreScreen
import com.lorvinex.gestoraudio.ui.theme.GP

/**
 * Área de la CUENTA (logueado), con bottom-bar. Pestañas:
 *  • **ACTIVAR →** `ActivationScreen(accountLogged = true)`.
 *  • **TIENDA →** `StoreScreen`; al entrar a TIENDA se pide la compra del reproductor.
 *  • **REPRODUCTORES →** `MyPlayersScreen`.
 * Encima puede mostrarse el intersticial `NeedPlayerDialog` con la prueba gratuita y los planes.
 */
@Composable
fun AccountAreaScreen(
    accountName: String,
    accountEmail: String,
    startOnActivate: Boolean,
    trialAvailable: Boolean = false,
    onExitAccount: () -> Unit,
    trialViewModel: FreeTrialViewModel = hiltViewModel(),
) {
    // Entra por ACTIVAR si startOnActivate; si no, por TIENDA.
    var tab by rememberSaveable {
        // rememberSaveable keeps the chosen tab across recreation, so startOnActivate only decides
        // the first tab shown.
        mutableStateOf(if (startOnActivate) AccountTab.Activate else AccountTab.Store)
    }
    // Intersticial como SUPERPOSICIÓN sobre el contenido; arranca visible sólo si no se entra por ACTIVAR.
    var showPopup by rememberSaveable { mutableStateOf(!startOnActivate) }
    // `canTrial` exige trialAvailable Y que el trial no esté marcado como no disponible.
    val trialVm: FreeTrialViewModel = trialViewModel
    val trialState by trialVm.ui.collectAsState()
    // Recomputed on every trialState emission, so the button and the dialog's trial option
    // disappear as soon as the trial is marked unavailable.
    val canTrial = trialAvailable && !trialState.unavailable
    // Al entrar a TIENDA, pide la compra del reproductor.
    LaunchedEffect(tab) {
        // Keyed on tab, so this runs on first entry and again each time the tab changes to Store,
        // but not on recomposition.
        if (tab == AccountTab.Store) StoreIntent.requestBuyPlayer()
    }

    Column(modifier = Modifier.fillMaxSize().background(GP.background)) {
        MrcHeaderStrip(clientName = accountName, playerCode = accountEmail)
        // weight(1f) gives the content all height left between the header and the bar, so the bar
        // stays pinned at the bottom.
        Box(modifier = Modifier.weight(1f)) {
            when (tab) {
                AccountTab.Store -> StoreScreen(
                    onExit = { tab = AccountTab.Activate },
                    forAndroidPurchases = true,
                    onNavUsers = { tab = AccountTab.Players },
                    startedFromAccount = true,
                )
                // "Sair da conta" in Activate leaves the account area instead of switching tab.
                AccountTab.Activate -> ActivationScreen(accountLogged = true, onExitAccount = onExitAccount)
                AccountTab.Players -> MyPlayersScreen(onExitAccount = onExitAccount)
                // Las demás pestañas no muestran contenido aquí.
                else -> Unit
            }
            // Botón flotante "Prueba gratuita" (abajo-der), visible mientras NO se muestre el popup
            // y el trial esté disponible; reabre el popup.
            if (!showPopup && canTrial) {
                // The previous error is cleared first so the reopened dialog does not show a stale
                // failure.
                TrialFab(
                    onClick = {
                        trialVm.clearError()
                        showPopup = true
                    },
                    modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp),
                )
            }
        }
        AccountBottomBar(tab) { tab = it }
    }

    // Intersticial POR ENCIMA del contenido: ofrece la prueba gratuita (si canTrial) y un acceso a
    // PLANES (TIENDA).
    if (showPopup) {
        // Local copy so all fields come from the same state snapshot.
        val st = trialState
        // Drawn after the Column so it overlays the content. onBuy requests the purchase itself
        // because, if tab is already Store, the effect above does not run again.
        NeedPlayerDialog(
            trialAvailable = canTrial,
            loading = st.loading,
            error = st.error,
            onTrial = { trialVm.start() },
            onBuy = {
                StoreIntent.requestBuyPlayer()
                tab = AccountTab.Store
                showPopup = false
            },
            onDismiss = { showPopup = false },
        )
    }
}

/**
 * Bottom-bar con una sección por cada [AccountTab].
 */
@Composable
private fun AccountBottomBar(selected: AccountTab, onSelect: (AccountTab) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().background(GP.strip)
            .navigationBarsPadding().height(84.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // One equal-width cell per AccountTab entry, in declaration order; a new entry adds a cell
        // here.
        AccountTab.values().forEach { t ->
            val sel = t == selected
            val on = GP.green; val off = GP.textSecondary
            val shape = RoundedCornerShape(16.dp)
            Column(
                // `tvFocus`/`clip` para el foco en TV.
                modifier = Modifier.weight(1f).fillMaxHeight().padding(horizontal = 4.dp, vertical = 8.dp)
                    .tvFocus(shape)
                    .clip(shape)
                    .clickable(onClickLabel = t.label, role = Role.Tab) { onSelect(t) },
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                // No content description: the label below is read instead, and clickable carries
                // it as the click label.
                Icon(painterResource(t.iconRes), null, tint = if (sel) on else off, modifier = Modifier.size(24.dp))
                Spacer(Modifier.height(4.dp))
                Text(
                    t.label, fontSize = 11.sp,
                    fontWeight = if (sel) FontWeight.ExtraBold else FontWeight.SemiBold,
                    color = if (sel) on else off,
                    maxLines = 1,
                )
            }
        }
    }
}
