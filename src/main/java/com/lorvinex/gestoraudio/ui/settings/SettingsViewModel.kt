package com.lorvinex.gestoraudio.ui.settings

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.lorvinex.gestoraudio.core.billing.InvoiceView
import com.lorvinex.gestoraudio.core.launcher.LauncherMode
import com.lorvinex.gestoraudio.core.monitoring.CrashRecorder
import com.lorvinex.gestoraudio.core.monitoring.CrashText
import com.lorvinex.gestoraudio.core.permissions.BatteryAccess
import com.lorvinex.gestoraudio.core.schedule.OperatingHours
import com.lorvinex.gestoraudio.core.security.AuthManager
import com.lorvinex.gestoraudio.core.settings.SettingsStore
import com.lorvinex.gestoraudio.data.repository.InvoiceRepository

import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Ajustes locales: conectividad, último error, exención de batería, factura
 * y estado de activación del lanzador.
 */
@HiltViewModel
class SettingsViewModel @Inject constructor(
  @ApplicationContext private val context: Context,
  private val settings: SettingsStore,
  private val auth: AuthManager,
  private val invoices: InvoiceRepository,
  private val launcher: LauncherMode,
) : ViewModel() {

  // ─── Conectividad (ConnectivityManager) ──────────────────────────────────
  //
  // Se registra un ConnectivityManager.NetworkCallback sobre la red por defecto
  // y se refleja onAvailable/onLost en un StateFlow<Boolean>.
  private val connectivity = context.getSystemService(ConnectivityManager::class.java)

  // StateFlow se siembra con la lectura inicial (activeNetwork != null) y el
  // NetworkCallback lo actualiza en cada cambio, en lugar de empezar en `true`.
  private val _online = MutableStateFlow(connectivity?.activeNetwork != null)
  val online: StateFlow<Boolean> = _online.asStateFlow()

  private val callback = object : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
      // The callback runs on a ConnectivityManager thread. Setting a StateFlow value from there is
      // allowed.
      _online.value = true
    }
    override fun onLost(network: Network) {
      // Puede haber otra red activa cuando se pierde la anterior: se vuelve a
      // consultar activeNetwork en lugar de asumir false.
      _online.value = connectivity?.activeNetwork != null
    }
  }
  override fun onCleared() {
    // Unregistering a callback that was never registered throws. That happens when the
    // registration in init failed and its error was swallowed, so the same guard is needed here.
    try { connectivity?.unregisterNetworkCallback(callback) } catch (_: Exception) {}
    super.onCleared()
  }

  // ─── Último error ────────────────────────────────────────────────────────
  private val _crash = MutableStateFlow<CrashText.Report?>(CrashRecorder.last(context))
  val crash: StateFlow<CrashText.Report?> = _crash.asStateFlow()

  fun clearCrash() { CrashRecorder.clear(context); _crash.value = null }

  // ─── Optimización de batería (exención) ──────────────────────────────────
  private val _batteryFree = MutableStateFlow(true)
  val batteryFree: StateFlow<Boolean> = _batteryFree.asStateFlow()
  fun refreshBattery() {
    _batteryFree.value =
      try {
        // A missing PowerManager or any error counts as exempt, which matches the flow's initial
        // true.
        context.getSystemService(PowerManager::class.java)
          ?.isIgnoringBatteryOptimizations(context.packageName) ?: true
      }
      catch (_: Exception) { true }
  }
  /** Primera candidata de la cadena de BatteryAccess. */
  fun batterySettingsIntent(): Intent =
    BatteryAccess.candidates(context.packageName).first()
  /** Respaldo: la ficha de la app en los ajustes del sistema. */
  fun appDetailsIntent(): Intent =
    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:${context.packageName}"))

  fun info(): Info = Info(
    establishment = settings.clientName,
    site = settings.siteUrlForDisplay()
      .removePrefix("https://").removePrefix("http://").trimEnd('/'),
    deviceCode = listOfNotNull(auth.getPlayerName(), auth.getPlayerCode()).joinToString(" · "),
    hours = OperatingHours.summary(settings.operatingHours()),
  )

  data class Info(val establishment: String, val site: String,
                  val deviceCode: String, val hours: String)

  // ─── Factura (solo lectura) ──────────────────────────────────────────────
  private val _invoice = MutableStateFlow(InvoiceView())
  val invoice: StateFlow<InvoiceView> = _invoice.asStateFlow()
  /**
   * A null load keeps the previous invoice. The coroutine is cancelled with the ViewModel.
   */
  fun refreshInvoice() { viewModelScope.launch { invoices.load()?.let { _invoice.value = it } } }

  // ─── Activación del lanzador ─────────────────────────────────────────────
  // La lógica vive en LauncherMode; aquí solo se refleja su estado.
  private val _launcherActive = MutableStateFlow(false)
  val launcherActive: StateFlow<Boolean> = _launcherActive.asStateFlow()

  init {
    // Init sits below every property so that each flow and the callback exist before it runs.
    // Moving it higher would make refreshLauncher write to an uninitialized field.
    try { connectivity?.registerDefaultNetworkCallback(callback) } catch (_: Exception) {}
    refreshLauncher()
    refreshInvoice()
    refreshBattery()
  }

  /**
   * reconcile runs before isActive so that the flow reflects the reconciled state.
   */
  fun refreshLauncher() { launcher.reconcile(); _launcherActive.value = launcher.isActive() }

  fun beginLauncher(): Intent? = launcher.beginActivation().also { _launcherActive.value = launcher.isActive() }
  fun finishLauncher() { launcher.finishActivation(); _launcherActive.value = launcher.isActive() }
  /**
   * The flow is set to false directly instead of re-reading isActive.
   */
  fun disableLauncher() { launcher.deactivate(); _launcherActive.value = false }

  /**
   * Cerrar sesión local. Desactiva también el lanzador.
   */
  fun disconnect() {
    disableLauncher()
    auth.clearAuth()
  }
}
