/*
 * Walks the user through the pending permission steps, one step at a time. The step list is read
 * from PermissionPlan.pending over PermissionsOnboarding.state, and any step the user skipped in
 * this session is removed from it. The list is read again whenever tick or skipped changes. tick
 * goes up when the screen resumes or when a permission dialog returns. The first remaining step is
 * shown with an allow button and a skip button. Once no step remains, onboarding is marked done
 * and onDone runs.
 */
package com.lorvinex.gestoraudio.ui.activation

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.lorvinex.gestoraudio.core.permissions.BatteryAccess
import com.lorvinex.gestoraudio.core.permissions.PermissionPlan
import com.lorvinex.gestoraudio.ui.components.MrcPrimaryButton
import com.lorvinex.gestoraudio.ui.components.MrcSecondaryButton
import com.lorvinex.gestoraudio.ui.theme.GP

/**
 * Guia o usuário pelas permissões pendentes. Quando não resta nenhuma etapa,
 * marca o onboarding como concluído e chama [onDone].
 */
@Composable
fun PermissionsScreen(onDone: () -> Unit) {
    val context = LocalContext.current
    // tick only serves as a remember key below. Raising it forces the permission state to be read
    // again, because Compose cannot watch that state on its own.
    var tick by remember { mutableIntStateOf(0) }
    // Skipped steps live only in this composition's memory. They are filtered out of the pending
    // list but are not persisted.
    var skipped by remember { mutableStateOf<Set<PermissionPlan.Step>>(emptySet()) }

    // Reavalia as etapas pendentes sempre que a tela volta ao primeiro plano.
    val owner = LocalLifecycleOwner.current
    // Keyed on owner, so the observer is moved if the lifecycle owner changes. onDispose removes
    // it so the lifecycle holds no stale observer. Resuming after a system settings screen is what
    // re-checks steps such as battery and DND.
    DisposableEffect(owner) {
        val obs = LifecycleEventObserver { _, e ->
            if (e == Lifecycle.Event.ON_RESUME) tick++
        }
        owner.lifecycle.addObserver(obs)
        onDispose { owner.lifecycle.removeObserver(obs) }
    }

    // Recomputed only when tick or skipped changes. For example, skipping BATTERY adds it to
    // skipped, which drops it from the list, and the next step becomes current.
    val remaining = remember(tick, skipped) {
        PermissionPlan.pending(PermissionsOnboarding.state(context)).filter { it !in skipped }
    }
    val current = remaining.firstOrNull()

    // Keyed on current, so this runs each time the shown step changes. It finishes onboarding only
    // when that step becomes null. Running it in an effect keeps markDone and onDone out of the
    // composition body.
    LaunchedEffect(current) {
        if (current == null) {
            PermissionsOnboarding.markDone(context)
            onDone()
        }
    }
    // Nothing below renders once no step remains.
    if (current == null) return

    // Both launchers ignore the granted flag and only raise tick. A step leaves the list only when
    // the re-read state no longer reports it as pending.
    val notifLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { tick++ }
    val btLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { tick++ }

    // Counts the steps pending when the screen first showed one, so granted and skipped steps
    // still count, never fewer than remaining. Example: 3 pending, then 1 granted, gives remaining 2
    // and total 3.
    val total = remember { PermissionPlan.pending(PermissionsOnboarding.state(context)).size }.coerceAtLeast(
        remaining.size
    )

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(listOf(GP.navy, GP.navyMid, GP.navyDeep))
            )
            .systemBarsPadding(),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier
                .widthIn(max = 520.dp)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 28.dp, vertical = 24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                "QUASE PRONTO",
                color = GP.textSecondary, fontSize = 11.sp,
                fontWeight = FontWeight.Bold, letterSpacing = 1.6.sp
            )
            Text(
                "Vamos deixar tudo pronto",
                color = GP.textPrimary, fontSize = 26.sp,
                fontWeight = FontWeight.ExtraBold,
                textAlign = TextAlign.Center
            )
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(20.dp))
                    .background(GP.surface)
                    .padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    current.title,
                    color = GP.textPrimary, fontSize = 18.sp,
                    fontWeight = FontWeight.ExtraBold
                )
                Text(
                    current.why,
                    color = GP.textSecondary, fontSize = 14.sp, lineHeight = 20.sp
                )
            }
            // Shows the current position as done plus one. For example, with total 3 and remaining
            // 2 it shows "2 de 3". coerceAtLeast(1) stops the number from going below 1.
            Text(
                "${(total - remaining.size + 1).coerceAtLeast(1)} de $total",
                color = GP.textSecondary, fontSize = 12.sp
            )
            MrcPrimaryButton(
                text = current.allow,
                onClick = {
                    try {
                        // If the SDK check fails for NOTIFICATIONS (below API 33) or BLUETOOTH
                        // (below API 31), a tap does nothing and the step stays current.
                        when (current) {
                            PermissionPlan.Step.NOTIFICATIONS -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                notifLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                            }
                            PermissionPlan.Step.BLUETOOTH -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                btLauncher.launch(Manifest.permission.BLUETOOTH_CONNECT)
                            }
                            PermissionPlan.Step.BATTERY -> {
                                // When BatteryAccess.open reports false, the step is skipped so
                                // the user can move on.
                                if (!BatteryAccess.open(context)) skipped = skipped + current
                            }
                            // FLAG_ACTIVITY_NEW_TASK lets the start succeed from a context that is
                            // not an Activity. The result is picked up through the ON_RESUME
                            // observer, not a callback.
                            PermissionPlan.Step.DND -> context.startActivity(
                                Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            )
                            else -> {}
                        }
                    } catch (e: Exception) {
                        // Se a tela do sistema não abrir, pula a etapa.
                        skipped = skipped + current
                    }
                },
                modifier = Modifier.fillMaxWidth()
            )
            // Only the label depends on PermissionPlan.required. Both labels skip the step for
            // this session.
            MrcSecondaryButton(
                text = if (PermissionPlan.required(current)) "Agora não" else "Pular",
                onClick = { skipped = skipped + current },
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
}
