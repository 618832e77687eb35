/*
 * Builds TrialBannerViewModel from the settings store alone, resolving it from its provider on
 * each get. create wraps the provider, and newInstance accepts a ready store.
 */
package com.lorvinex.gestoraudio.ui.account;

import com.lorvinex.gestoraudio.core.settings.SettingsStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TrialBannerViewModel_Factory implements Factory<TrialBannerViewModel> {
  private final Provider<SettingsStore> settingsProvider;

  public TrialBannerViewModel_Factory(Provider<SettingsStore> settingsProvider) {
    this.settingsProvider = settingsProvider;
  }

  @Override
  public TrialBannerViewModel get() {
    // A new view model is built every time this is called.
    return newInstance(settingsProvider.get());
  }

  public static TrialBannerViewModel_Factory create(Provider<SettingsStore> settingsProvider) {
    return new TrialBannerViewModel_Factory(settingsProvider);
  }

  public static TrialBannerViewModel newInstance(SettingsStore settings) {
    return new TrialBannerViewModel(settings);
  }
}
