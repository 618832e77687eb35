package com.lorvinex.gestoraudio.ui.shell

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import com.lorvinex.gestoraudio.core.monitoring.CrashRecorder
import com.lorvinex.gestoraudio.core.monitoring.CrashText
import com.lorvinex.gestoraudio.ui.account.MyPlayersScreen
import com.lorvinex.gestoraudio.ui.account.TopBanner
import com.lorvinex.gestoraudio.ui.components.MrcBottomNav
import com.lorvinex.gestoraudio.ui.components.MrcHeaderStrip
import com.lorvinex.gestoraudio.ui.components.MrcTab
import com.lorvinex.gestoraudio.ui.home.HomeScreen
import com.lorvinex.gestoraudio.ui.home.HomeViewModel
import com.lorvinex.gestoraudio.ui.insertions.InsertionsScreen
import com.lorvinex.gestoraudio.ui.orders.OrdersScreen
import com.lorvinex.gestoraudio.ui.playlists.PlaylistsScreen
import com.lorvinex.gestoraudio.ui.schedule.ScheduleScreen
import com.lorvinex.gestoraudio.ui.settings.SettingsScreen
import com.lorvinex.gestoraudio.ui.store.StoreIntent
import com.lorvinex.gestoraudio.ui.store.StoreScreen
import com.lorvinex.gestoraudio.ui.theme.GP
import com.lorvinex.gestoraudio.ui.tracks.TracksScreen

/** Shell com a faixa superior, o conteúdo da aba e a barra inferior. */
@Composable
fun MainShell(
    storeOpen: Boolean,
    onStoreOpenChange: (Boolean) -> Unit,
    /** Conta (login) habilitada — mostra "Players" nos Ajustes. */
    accountLogged: Boolean = false,
    onExitAccount: () -> Unit = {},
) {
    val openStore = { onStoreOpenChange(true) }
    // rememberSaveable keeps the tab and sub-screen across configuration changes and activity
    // recreation.
    var tab by rememberSaveable { mutableStateOf(MrcTab.Inicio) }
    // Sub-tela aberta dentro da aba (Playlists, Faixas, Pedidos, Players).
    var sub by rememberSaveable { mutableStateOf(SubScreen.None) }
    // This is the same ViewModel instance passed to HomeScreen, so the header and Home read one
    // uiState.
    val homeVm: HomeViewModel = hiltViewModel()
    val ui by homeVm.uiState.collectAsState()

    // Seleciona a aba e SEMPRE recolhe os overlays (loja + sub-tela).
    val selectTab = { tabSel: MrcTab ->
        tab = tabSel
        sub = SubScreen.None
        onStoreOpenChange(false)
    }

    // Voltar: numa aba não-Início sem sub-tela (e sem loja aberta), volta para
    // a aba Início.
    if (!storeOpen && tab != MrcTab.Inicio && sub == SubScreen.None) {
        // This handler is registered only while the condition holds. In every other case Back goes
        // to the store, the sub-screens or the system.
        BackHandler {
            tab = MrcTab.Inicio
        }
    }

    // Mostra, ao reabrir, o crash ainda não exibido (e a causa).
    CrashNoticeDialog()

    Column(
        Modifier
            .fillMaxSize()
            .background(GP.background),
    ) {
        // Faixa superior: nome do cliente + "Player · CÓD".
        MrcHeaderStrip(
            clientName = ui.clientName,
            playerCode = if (ui.playerCode.isNotBlank()) "Player · ${ui.playerCode}" else "",
        )
        // Banner superior: "Comprar" pede a compra de um player
        // (StoreIntent.requestBuyPlayer) e abre a loja; "Meus Pedidos" abre os
        // pedidos nos Ajustes.
        TopBanner(
            onActivate = { StoreIntent.requestBuyPlayer(); onStoreOpenChange(true) },
            onOpenOrders = { tab = MrcTab.Ajustes; sub = SubScreen.Orders; onStoreOpenChange(false) },
        )

        // weight(1f) gives the content all the height left between the banner and the bottom bar,
        // which keeps the bar pinned to the bottom.
        Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
            // The store covers whatever tab is active without clearing tab or sub, so closing it
            // with onExit returns to the same screen.
            if (storeOpen) {
                StoreScreen(
                    onExit = { onStoreOpenChange(false) },
                    forAndroidPurchases = true,
                    onNavHome = { tab = MrcTab.Inicio; sub = SubScreen.None; onStoreOpenChange(false) },
                    onNavUsers = { tab = MrcTab.Biblioteca; sub = SubScreen.None; onStoreOpenChange(false) },
                )
            } else when (tab) {
                MrcTab.Inicio -> {
                    // Cards da Home; Playlists abre em cima, exceto se bloqueado.
                    if (sub == SubScreen.Playlists && !ui.locked) PlaylistsScreen(
                        onBack = { sub = SubScreen.None },
                    ) else HomeScreen(openStore, { sub = SubScreen.Playlists }, selectTab, homeVm)
                }
                MrcTab.Programacao -> {
                    if (sub == SubScreen.Tracks) TracksScreen(
                        onBack = { sub = SubScreen.None }, embedded = true,
                    ) else ScheduleScreen(onEdit = { sub = SubScreen.Tracks })
                }
                // Biblioteca ignores sub and always shows insertions.
                MrcTab.Biblioteca -> InsertionsScreen(onOpenStore = openStore)
                // Players works the same way. Without accountLogged, a leftover Players sub falls
                // back to the settings menu.
                MrcTab.Ajustes -> {
                    // Ajustes: Pedidos, Players (só com a conta habilitada) ou o
                    // menu de Ajustes.
                    if (sub == SubScreen.Orders) OrdersScreen(onBack = { sub = SubScreen.None }, onOpenStore = openStore)
                    else if (sub == SubScreen.Players && accountLogged) MyPlayersScreen(onBack = { sub = SubScreen.None }, onExitAccount = onExitAccount)
                    else SettingsScreen(
                        onOpenStore = openStore,
                        onOpenOrders = { sub = SubScreen.Orders },
                        onOpenPlayers = if (accountLogged) ({ sub = SubScreen.Players }) else null,
                    )
                }
                else -> {}
            }
        }

        // Barra inferior presente em TODAS as abas (inclusive Ajustes).
        MrcBottomNav(tab, selectTab)
    }
}

/** Aviso do último crash, com a CAUSA e botão pra copiar. Aparece ao reabrir.
 *  A leitura do registro fica protegida por try/catch. */
@Composable
private fun CrashNoticeDialog() {
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    var report by remember { mutableStateOf<CrashText.Report?>(null) }
    // pega (1x) o último crash não mostrado. try/catch: mesmo se a leitura
    // falhar, não derruba o app.
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) runs only when this first enters composition, not on recomposition.
        // Any Throwable, including a failure inside takeUnshown, counts as no report, so no dialog
        // appears.
        report = try { CrashRecorder.takeUnshown(context) } catch (_: Throwable) { null }
    }
    // Nothing is shown until a report exists. Closing the dialog sets report back to null, and the
    // effect above does not run again, so the same notice is not shown twice while this stays
    // composed.
    val r = report ?: return
    var copied by remember { mutableStateOf(false) }

    // pop-up ESCURO (mesma paleta do app) + botão pra COPIAR TODOS OS DADOS.
    AlertDialog(
        onDismissRequest = { report = null },
        confirmButton = {
            TextButton(onClick = {
                try { clipboard.setText(androidx.compose.ui.text.AnnotatedString(CrashRecorder.fullText(r))); copied = true } catch (_: Throwable) {}
            }) {
                // copied is set only when setText did not throw, and it stays true for as long as
                // this dialog is shown.
                Text(
                    if (copied) "Copiado ✓" else "Copiar detalhes",
                    fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
                )
            }
        },
        dismissButton = { TextButton(onClick = { report = null }) { Text("Fechar", color = GP.textSecondary) } },
        title = { Text("⚠ Erro anterior detectado", fontWeight = androidx.compose.ui.text.font.FontWeight.ExtraBold) },
        text = {
            Text(
                "Pedimos desculpas. O motivo foi registrado: " + r.headline.take(160) +
                    "\n\nToque em \"Copiar detalhes\" e envie ao suporte para corrigirmos.",
                color = GP.textSecondary,
            )
        },
        containerColor = GP.navy,
    )
}
