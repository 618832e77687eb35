/*
 * Hands the settings store's trial deadline and billing banner to the UI as read-only StateFlows,
 * reusing the store's own flow instances.
 */
package com.lorvinex.gestoraudio.ui.account

import androidx.lifecycle.ViewModel

import com.lorvinex.gestoraudio.core.settings.SettingsStore

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import kotlinx.coroutines.flow.StateFlow

/**
 * Fonte do banner global. Expõe [SettingsStore.billingBanner] e
 * [SettingsStore.trialEndsAtMs].
 */
@HiltViewModel
class TrialBannerViewModel @Inject constructor(
    settings: SettingsStore,
) : ViewModel() {
    /**
     * Same flow object as the store's, so store updates reach collectors directly.
     */
    val endsAtMs: StateFlow<Long> = settings.trialEndsAtMs
    /**
     * Nullable, so collectors must handle a null banner.
     */
    val billing: StateFlow<SettingsStore.BillingBanner?> = settings.billingBanner
}
