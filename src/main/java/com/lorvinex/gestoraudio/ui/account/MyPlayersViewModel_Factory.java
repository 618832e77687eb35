/*
 * Creates MyPlayersViewModel for Dagger from an account repository, an ActivatePlayerUseCase, the
 * auth manager and the settings store. Each get resolves all four providers and hands the results
 * to newInstance, which calls the constructor in the same order.
 */
package com.lorvinex.gestoraudio.ui.account;

import com.lorvinex.gestoraudio.core.security.AuthManager;
import com.lorvinex.gestoraudio.core.settings.SettingsStore;
import com.lorvinex.gestoraudio.data.repository.AccountRepository;
import com.lorvinex.gestoraudio.domain.usecase.ActivatePlayerUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MyPlayersViewModel_Factory implements Factory<MyPlayersViewModel> {
  private final Provider<AccountRepository> repositoryProvider;

  /**
   * Resolving this provider builds an ActivatePlayerUseCase, whose constructor also takes a
   * settings store and an auth manager. Each get therefore requests those two types twice, once
   * here and once for the use case, and whether both requests yield the same objects depends on
   * their scoping.
   */
  private final Provider<ActivatePlayerUseCase> activatePlayerProvider;

  private final Provider<AuthManager> authManagerProvider;

  private final Provider<SettingsStore> settingsProvider;

  public MyPlayersViewModel_Factory(Provider<AccountRepository> repositoryProvider,
      Provider<ActivatePlayerUseCase> activatePlayerProvider,
      Provider<AuthManager> authManagerProvider, Provider<SettingsStore> settingsProvider) {
    this.repositoryProvider = repositoryProvider;
    this.activatePlayerProvider = activatePlayerProvider;
    this.authManagerProvider = authManagerProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public MyPlayersViewModel get() {
    // A new view model, and with it a newly resolved use case, is produced on every call.
    return newInstance(repositoryProvider.get(), activatePlayerProvider.get(), authManagerProvider.get(), settingsProvider.get());
  }

  public static MyPlayersViewModel_Factory create(Provider<AccountRepository> repositoryProvider,
      Provider<ActivatePlayerUseCase> activatePlayerProvider,
      Provider<AuthManager> authManagerProvider, Provider<SettingsStore> settingsProvider) {
    return new MyPlayersViewModel_Factory(repositoryProvider, activatePlayerProvider, authManagerProvider, settingsProvider);
  }

  public static MyPlayersViewModel newInstance(AccountRepository repository,
      ActivatePlayerUseCase activatePlayer, AuthManager authManager, SettingsStore settings) {
    return new MyPlayersViewModel(repository, activatePlayer, authManager, settings);
  }
}
