package com.lorvinex.gestoraudio.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lorvinex.gestoraudio.R
import com.lorvinex.gestoraudio.ui.components.MrcIconButton
import com.lorvinex.gestoraudio.ui.components.MrcStatusPill

// =====================================================================
//  Pill de status + controles (intervalo, silêncio, bluetooth)
// =====================================================================

/**
 * Linha de status da HOME: pill de status (ocupa o espaço restante) +
 * botão de intervalo, botão de silêncio (quando o estado é conhecido) e
 * botão de Bluetooth, todos na mesma linha.
 */
@Composable
private fun StatusRow(
    status: SyncStatus,
    busy: Boolean,
    silence: Boolean?,
    onSilence: () -> Unit,
    interval: Int,
    onInterval: () -> Unit,
    btConnected: Boolean,
    onBluetooth: () -> Unit,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Pill de status ocupa o espaço restante na linha.
        // Align(TopStart) mantém a pill no topo da caixa
        // em vez de ser esticada verticalmente.
        Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
            MrcStatusPill(status.label, status.kind)
        }

        // The buttons sit in an unweighted inner row with tighter 8dp spacing, so they keep their
        // natural width and the weighted pill takes whatever space is left.
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Chip de intervalo da sincronização automática, pareado com
            // o de silêncio e bluetooth nesta linha.
            MrcIntervalButton(interval, onInterval)
            // Botão de "silenciar" só aparece quando o estado é conhecido
            // (silence != null).
            if (silence != null) {
                // The description names the action a tap performs, so it flips with the current
                // state. active mirrors the same flag so the button shows when silence is on.
                MrcIconButton(
                    iconRes = R.drawable.ic_mrc_volume_off,
                    contentDescription = if (silence) "Ativar som: ligações e notificações estão silenciadas" else "Silenciar ligações e notificações",
                    onClick = onSilence,
                    active = silence,
                )
            }
            // Unlike silence, the Bluetooth button is always shown, whether or not a device is
            // connected.
            MrcBluetoothButton(btConnected, onBluetooth)
        }
    }
}
