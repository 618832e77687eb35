/*
 * Fills the injectable fields of MainActivity after the activity object already exists, because
 * activities are created by the platform rather than through a Dagger constructor. The injector
 * holds one Provider per field. injectMembers resolves each provider and writes the value through
 * a matching static setter, and callers can also use those setters one at a time. The fields are
 * set in a fixed order: launcher mode, auth manager, account repository, then external silencer.
 */
package com.lorvinex.gestoraudio.ui;

import com.lorvinex.gestoraudio.core.device.ExternalSilencer;
import com.lorvinex.gestoraudio.core.launcher.LauncherMode;
import com.lorvinex.gestoraudio.core.security.AuthManager;
import com.lorvinex.gestoraudio.data.repository.AccountRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<LauncherMode> launcherModeProvider;

  private final Provider<AuthManager> authManagerProvider;

  private final Provider<AccountRepository> accountRepositoryProvider;

  private final Provider<ExternalSilencer> externalSilencerProvider;

  public MainActivity_MembersInjector(Provider<LauncherMode> launcherModeProvider,
      Provider<AuthManager> authManagerProvider,
      Provider<AccountRepository> accountRepositoryProvider,
      Provider<ExternalSilencer> externalSilencerProvider) {
    this.launcherModeProvider = launcherModeProvider;
    this.authManagerProvider = authManagerProvider;
    this.accountRepositoryProvider = accountRepositoryProvider;
    this.externalSilencerProvider = externalSilencerProvider;
  }

  public static MembersInjector<MainActivity> create(Provider<LauncherMode> launcherModeProvider,
      Provider<AuthManager> authManagerProvider,
      Provider<AccountRepository> accountRepositoryProvider,
      Provider<ExternalSilencer> externalSilencerProvider) {
    return new MainActivity_MembersInjector(launcherModeProvider, authManagerProvider, accountRepositoryProvider, externalSilencerProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    injectLauncherMode(instance, launcherModeProvider.get());
    injectAuthManager(instance, authManagerProvider.get());
    injectAccountRepository(instance, accountRepositoryProvider.get());
    injectExternalSilencer(instance, externalSilencerProvider.get());
  }

  /**
   * Each static setter writes a single field with no checks, which lets a caller supply a value by
   * hand instead of through a provider.
   */
  public static void injectLauncherMode(MainActivity instance, LauncherMode launcherMode) {
    instance.launcherMode = launcherMode;
  }

  public static void injectAuthManager(MainActivity instance, AuthManager authManager) {
    instance.authManager = authManager;
  }

  public static void injectAccountRepository(MainActivity instance,
      AccountRepository accountRepository) {
    instance.accountRepository = accountRepository;
  }

  public static void injectExternalSilencer(MainActivity instance,
      ExternalSilencer externalSilencer) {
    instance.externalSilencer = externalSilencer;
  }
}
