package com.lorvinex.gestoraudio.ui.orders

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.lorvinex.gestoraudio.R
import com.lorvinex.gestoraudio.core.store.OrderPillKind
import com.lorvinex.gestoraudio.core.store.OrdersLogic
import com.lorvinex.gestoraudio.core.store.StoreLogic
import com.lorvinex.gestoraudio.data.models.network.StoreRequestDto
import com.lorvinex.gestoraudio.ui.components.MrcBanner
import com.lorvinex.gestoraudio.ui.components.MrcPillKind
import com.lorvinex.gestoraudio.ui.components.MrcPrimaryButton
import com.lorvinex.gestoraudio.ui.components.MrcScreenHeader
import com.lorvinex.gestoraudio.ui.components.MrcSecondaryButton
import com.lorvinex.gestoraudio.ui.components.MrcStatusPill
import com.lorvinex.gestoraudio.ui.components.tvFocus
import com.lorvinex.gestoraudio.ui.theme.GP

/**
 * Meus pedidos: os pedidos da Loja, do mais novo para o mais antigo, com o selo de pagamento, a
 * data e, quando ainda cabe, o aviso de pagamento e a exclusão do histórico.
 */
@Composable
fun OrdersScreen(
    onBack: () -> Unit,
    onOpenStore: () -> Unit,
    viewModel: OrdersViewModel = hiltViewModel(),
) {
    val ui by viewModel.ui.collectAsState()
    BackHandler(onBack = onBack)

    Column(
        Modifier.fillMaxSize().padding(start = 20.dp, top = 14.dp, end = 20.dp, bottom = 12.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        MrcScreenHeader("Meus pedidos", "Acompanhe o que você pediu na Loja.", onBack)

        ui.notice?.let { n ->
            MrcBanner(n, R.drawable.ic_mrc_info, error = false, modifier = Modifier.fillMaxWidth(), actionLabel = "OK", onAction = viewModel::clearNotice)
        }

        // A carga vence o erro, e o erro vence a lista vazia; pedidos já mostrados ficam com o erro.
        when {
            ui.loading && ui.orders.isEmpty() -> Column(
                Modifier.fillMaxWidth().weight(1f).padding(top = 32.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                CircularProgressIndicator(color = GP.green)
                Spacer(Modifier.height(12.dp))
                Text("Carregando pedidos…", color = GP.textSecondary, fontSize = 14.sp)
            }
            ui.error != null && ui.orders.isEmpty() -> Column(Modifier.fillMaxWidth().weight(1f), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(ui.error ?: "", color = GP.amber, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, lineHeight = 20.sp)
                MrcSecondaryButton("Tentar de novo", viewModel::load, Modifier.fillMaxWidth())
            }
            ui.orders.isEmpty() -> Column(Modifier.fillMaxWidth().weight(1f)) {
                Text(
                    "Você ainda não tem pedidos. Anúncios, locuções e players pedidos na Loja aparecem aqui.",
                    modifier = Modifier.fillMaxWidth().padding(top = 24.dp),
                    color = GP.textTertiary, fontSize = 14.sp, textAlign = TextAlign.Center, lineHeight = 20.sp,
                )
            }
            else -> LazyColumn(
                Modifier.fillMaxWidth().weight(1f),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                contentPadding = PaddingValues(bottom = 8.dp),
            ) {
                ui.error?.let { e ->
                    item {
                        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            Text(e, color = GP.amber, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, lineHeight = 18.sp)
                            MrcSecondaryButton("Tentar de novo", viewModel::load, Modifier.fillMaxWidth(), height = 40.dp, sp = 13)
                        }
                    }
                }
                items(ui.orders, key = { it.id }) { r ->
                    OrderCard(r, dismissing = ui.dismissing == r.id, onDismiss = viewModel::dismiss, onOpenStore = onOpenStore)
                }
            }
        }

        MrcPrimaryButton("Abrir a Loja", onOpenStore, Modifier.fillMaxWidth(), iconRes = R.drawable.ic_mrc_box)
    }
}

@Composable
private fun OrderCard(r: StoreRequestDto, dismissing: Boolean, onDismiss: (String) -> Unit, onOpenStore: () -> Unit) {
    val confirm = remember { mutableStateOf(false) }
    val pill = OrdersLogic.pill(r.paymentState, r.statusLabel)
    val shape = RoundedCornerShape(20.dp)
    Column(
        Modifier.fillMaxWidth().clip(shape).background(GP.surface).border(1.dp, GP.border, shape)
            .padding(start = 16.dp, top = 14.dp, end = 16.dp, bottom = 12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(r.productName.ifBlank { "Pedido" }, color = GP.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold, lineHeight = 20.sp)
                Text(StoreLogic.createdAtLabel(r.createdAt), color = GP.textSecondary, fontSize = 12.sp, fontWeight = FontWeight.Medium)
            }
            MrcStatusPill(pill.label, pillKind(pill.kind))
        }
        if (r.totalFormatted.isNotBlank()) {
            Text("Total ${r.totalFormatted}", color = GP.textTertiary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
        // Ainda dá para pagar: leva à Loja, onde fica o pagamento.
        if (OrdersLogic.payable(r.totalCents, r.paymentState, r.status)) {
            Text(
                "Pagamento pendente. Toque para pagar na Loja.",
                modifier = Modifier.fillMaxWidth().heightIn(min = 40.dp)
                    .tvFocus(RoundedCornerShape(10.dp)).clip(RoundedCornerShape(10.dp))
                    .clickable(role = Role.Button, onClick = onOpenStore)
                    .padding(vertical = 10.dp),
                color = GP.amber, fontSize = 13.sp, fontWeight = FontWeight.Bold,
            )
        }
        when {
            dismissing -> Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                CircularProgressIndicator(Modifier.size(18.dp), color = GP.green, strokeWidth = 2.dp)
                Text("Excluindo…", color = GP.textSecondary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            }
            OrdersLogic.dismissible(r.paymentState, r.status) ->
                MrcSecondaryButton("Excluir do histórico", { confirm.value = true }, height = 40.dp, sp = 13)
        }
    }

    if (confirm.value) {
        val cancel = OrderCardCancelAction(confirm)
        AlertDialog(
            onDismissRequest = cancel,
            confirmButton = { TextButton(onClick = OrderCardConfirmAction(onDismiss, r, confirm)) { Text("Excluir") } },
            dismissButton = { TextButton(onClick = cancel) { Text("Cancelar") } },
            title = { Text("Excluir este pedido do histórico?") },
            text = { Text("\"${r.productName.ifBlank { "Pedido" }}\" sai da sua lista de pedidos.", color = GP.textSecondary) },
            containerColor = GP.navy,
        )
    }
}

// Selo do pedido no pill padrão (também na Loja): aguardando usa o âmbar, alerta a cor de erro.
internal fun pillKind(kind: OrderPillKind): MrcPillKind = when (kind) {
    OrderPillKind.PAID -> MrcPillKind.Ok
    OrderPillKind.WAITING -> MrcPillKind.Offline
    OrderPillKind.ALERT -> MrcPillKind.Error
    OrderPillKind.NEUTRAL -> MrcPillKind.Neutral
}
