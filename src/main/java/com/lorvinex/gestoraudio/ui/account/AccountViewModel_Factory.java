/*
 * Creates AccountViewModel for Dagger. On each get it resolves the account repository, the auth
 * manager and the settings store from their providers. It then passes them to the constructor in
 * that order. create wraps the three providers in a factory, and newInstance builds directly from
 * ready values.
 */
package com.lorvinex.gestoraudio.ui.account;

import com.lorvinex.gestoraudio.core.security.AuthManager;
import com.lorvinex.gestoraudio.core.settings.SettingsStore;
import com.lorvinex.gestoraudio.data.repository.AccountRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AccountViewModel_Factory implements Factory<AccountViewModel> {
  private final Provider<AccountRepository> repositoryProvider;

  private final Provider<AuthManager> authManagerProvider;

  private final Provider<SettingsStore> settingsProvider;

  public AccountViewModel_Factory(Provider<AccountRepository> repositoryProvider,
      Provider<AuthManager> authManagerProvider, Provider<SettingsStore> settingsProvider) {
    this.repositoryProvider = repositoryProvider;
    this.authManagerProvider = authManagerProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public AccountViewModel get() {
    // Every call constructs a new AccountViewModel, and this factory keeps no instance between
    // calls.
    return newInstance(repositoryProvider.get(), authManagerProvider.get(), settingsProvider.get());
  }

  public static AccountViewModel_Factory create(Provider<AccountRepository> repositoryProvider,
      Provider<AuthManager> authManagerProvider, Provider<SettingsStore> settingsProvider) {
    return new AccountViewModel_Factory(repositoryProvider, authManagerProvider, settingsProvider);
  }

  /**
   * Bypasses the providers so that callers who already hold the three dependencies can construct
   * the view model directly.
   */
  public static AccountViewModel newInstance(AccountRepository repository, AuthManager authManager,
      SettingsStore settings) {
    return new AccountViewModel(repository, authManager, settings);
  }
}
