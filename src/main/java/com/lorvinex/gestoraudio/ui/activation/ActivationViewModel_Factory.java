/*
 * Builds ActivationViewModel instances for Dagger from three providers. The constructor and
 * create() only store the providers. Each get() asks them for an activation use case, a settings
 * store and an auth manager, then passes the three values to newInstance, which calls the
 * ViewModel constructor. Nothing is cached here, so every get() returns a new ViewModel; whether
 * the dependencies are shared depends on how their providers are bound.
 */
package com.lorvinex.gestoraudio.ui.activation;

import com.lorvinex.gestoraudio.core.security.AuthManager;
import com.lorvinex.gestoraudio.core.settings.SettingsStore;
import com.lorvinex.gestoraudio.domain.usecase.ActivatePlayerUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ActivationViewModel_Factory implements Factory<ActivationViewModel> {
  private final Provider<ActivatePlayerUseCase> activatePlayerProvider;

  private final Provider<SettingsStore> settingsProvider;

  private final Provider<AuthManager> authManagerProvider;

  public ActivationViewModel_Factory(Provider<ActivatePlayerUseCase> activatePlayerProvider,
      Provider<SettingsStore> settingsProvider, Provider<AuthManager> authManagerProvider) {
    this.activatePlayerProvider = activatePlayerProvider;
    this.settingsProvider = settingsProvider;
    this.authManagerProvider = authManagerProvider;
  }

  @Override
  public ActivationViewModel get() {
    // Java evaluates these arguments left to right, so if one provider throws, the providers after
    // it are not called and no ViewModel is built.
    return newInstance(activatePlayerProvider.get(), settingsProvider.get(), authManagerProvider.get());
  }

  public static ActivationViewModel_Factory create(
      Provider<ActivatePlayerUseCase> activatePlayerProvider,
      Provider<SettingsStore> settingsProvider, Provider<AuthManager> authManagerProvider) {
    return new ActivationViewModel_Factory(activatePlayerProvider, settingsProvider, authManagerProvider);
  }

  /**
   * Static, so code that already holds the three dependencies can build the ViewModel without a
   * factory instance; get() also goes through this method.
   */
  public static ActivationViewModel newInstance(ActivatePlayerUseCase activatePlayer,
      SettingsStore settings, AuthManager authManager) {
    return new ActivationViewModel(activatePlayer, settings, authManager);
  }
}
