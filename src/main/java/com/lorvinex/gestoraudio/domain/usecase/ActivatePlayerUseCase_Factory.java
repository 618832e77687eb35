/*
 * Builds ActivatePlayerUseCase objects for Dagger. The factory keeps one Provider for each
 * constructor dependency and resolves all three only when get is called. They are passed to the
 * constructor in the order repository, settings, auth manager. The static create and newInstance
 * methods let callers build the factory, or the use case itself, without holding a factory
 * instance.
 */
package com.lorvinex.gestoraudio.domain.usecase;

import com.lorvinex.gestoraudio.core.security.AuthManager;
import com.lorvinex.gestoraudio.core.settings.SettingsStore;
import com.lorvinex.gestoraudio.domain.repository.PlayerRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ActivatePlayerUseCase_Factory implements Factory<ActivatePlayerUseCase> {
  private final Provider<PlayerRepository> repositoryProvider;

  private final Provider<SettingsStore> settingsProvider;

  private final Provider<AuthManager> authManagerProvider;

  public ActivatePlayerUseCase_Factory(Provider<PlayerRepository> repositoryProvider,
      Provider<SettingsStore> settingsProvider, Provider<AuthManager> authManagerProvider) {
    this.repositoryProvider = repositoryProvider;
    this.settingsProvider = settingsProvider;
    this.authManagerProvider = authManagerProvider;
  }

  @Override
  public ActivatePlayerUseCase get() {
    // Every call asks each provider again, so whether the three dependencies are shared depends on
    // how those providers are scoped, not on this factory.
    return newInstance(repositoryProvider.get(), settingsProvider.get(), authManagerProvider.get());
  }

  public static ActivatePlayerUseCase_Factory create(
      Provider<PlayerRepository> repositoryProvider, Provider<SettingsStore> settingsProvider,
      Provider<AuthManager> authManagerProvider) {
    return new ActivatePlayerUseCase_Factory(repositoryProvider, settingsProvider, authManagerProvider);
  }

  public static ActivatePlayerUseCase newInstance(PlayerRepository repository,
      SettingsStore settings, AuthManager authManager) {
    return new ActivatePlayerUseCase(repository, settings, authManager);
  }
}
