package com.lorvinex.gestoraudio.core.device

import android.Manifest
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import android.provider.Settings
import androidx.core.content.ContextCompat

/** Estado del audio Bluetooth: quién lo usa (conectado) y dispositivos emparejados. */
object BluetoothAudio {

    /**
     * BLUETOOTH_CONNECT is a runtime permission only from Android 12 (S), so on older versions
     * hasPermission is always true.
     */
    fun needsPermission() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

    fun hasPermission(context: Context) =
        !needsPermission() ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) ==
            PackageManager.PERMISSION_GRANTED

    /** Dispositivos audio conectados ahora mismo (A2DP / auriculares BT clásico o LE). */
    fun connectedNames(context: Context): List<String> = runCatching {
        // Reads current outputs through AudioManager, which needs no Bluetooth permission. Any
        // failure gives an empty list, and empty product names are dropped later by merge.
        val am = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        am.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
            .filter {
                // TYPE_BLE_HEADSET exists only from S, hence the version guard.
                it.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ||
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                        it.type == AudioDeviceInfo.TYPE_BLE_HEADSET)
            }
            .map { it.productName?.toString().orEmpty() }
    }.getOrDefault(emptyList())

    /** Dispositivos emparejados del sistema (sin permiso → lista vacía). */
    fun pairedNames(context: Context): List<String> = runCatching {
        // Without permission, bondedDevices would not be readable, so this returns an empty list
        // early.
        if (!hasPermission(context)) return@runCatching emptyList<String>()
        val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)
            ?.adapter
        // A null adapter, meaning no Bluetooth hardware, gives an empty list.
        adapter?.bondedDevices
            .orEmpty()
            .filter {
                // Only audio/video devices are kept. A device with a null class is excluded.
                it.bluetoothClass?.majorDeviceClass == BluetoothClass.Device.Major.AUDIO_VIDEO
            }
            .map { it.name.orEmpty() }
    }.getOrDefault(emptyList())

    /** Filas para el diálogo: conectados primero, luego el resto emparejado. */
    fun rows(context: Context): List<BluetoothLogic.Row> =
        BluetoothLogic.merge(connectedNames(context), pairedNames(context))

    /** Acceso a la gestión real (conectar): ajustes del sistema. */
    fun settingsIntent(): Intent =
        Intent(Settings.ACTION_BLUETOOTH_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
}
