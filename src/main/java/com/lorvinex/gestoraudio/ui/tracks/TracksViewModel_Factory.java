/*
 * Builds TracksViewModel instances from three providers: preferences repository, settings and
 * auth. Each get call reads all three providers and hands the values to newInstance in constructor
 * order. The static create wraps providers into a factory, and newInstance builds from ready
 * instances.
 */
package com.lorvinex.gestoraudio.ui.tracks;

import com.lorvinex.gestoraudio.core.security.AuthManager;
import com.lorvinex.gestoraudio.core.settings.SettingsStore;
import com.lorvinex.gestoraudio.data.repository.PreferencesRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TracksViewModel_Factory implements Factory<TracksViewModel> {
  private final Provider<PreferencesRepository> repoProvider;

  private final Provider<SettingsStore> settingsProvider;

  private final Provider<AuthManager> authProvider;

  public TracksViewModel_Factory(Provider<PreferencesRepository> repoProvider,
      Provider<SettingsStore> settingsProvider, Provider<AuthManager> authProvider) {
    this.repoProvider = repoProvider;
    this.settingsProvider = settingsProvider;
    this.authProvider = authProvider;
  }

  @Override
  public TracksViewModel get() {
    // Providers are resolved per call instead of once at construction, so each new view model sees
    // whatever instance the provider's scope yields at that moment.
    return newInstance(repoProvider.get(), settingsProvider.get(), authProvider.get());
  }

  public static TracksViewModel_Factory create(Provider<PreferencesRepository> repoProvider,
      Provider<SettingsStore> settingsProvider, Provider<AuthManager> authProvider) {
    return new TracksViewModel_Factory(repoProvider, settingsProvider, authProvider);
  }

  /**
   * Parameter order mirrors the TracksViewModel constructor: repository, settings, auth.
   */
  public static TracksViewModel newInstance(PreferencesRepository repo, SettingsStore settings,
      AuthManager auth) {
    return new TracksViewModel(repo, settings, auth);
  }
}
