/*
 * Zero-argument callback that asks for the BLUETOOTH_CONNECT permission through the given result
 * launcher.
 */
package com.lorvinex.gestoraudio.ui.home

import android.Manifest
import androidx.activity.compose.ManagedActivityResultLauncher

internal class BluetoothPermissionRequest(private val permission: ManagedActivityResultLauncher<String, Boolean>) : () -> Unit {
    override fun invoke() {
        // Any throwable from launch is swallowed, so a failed request returns silently.
        try { permission.launch(Manifest.permission.BLUETOOTH_CONNECT) } catch (_: Throwable) {}
    }
}
