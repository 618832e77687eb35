/*
 * Builds StoreViewModel instances for dependency injection by holding five providers and resolving
 * them on demand. Each get call reads every provider once and passes the results to newInstance in
 * constructor order. The static create wraps a set of providers into a factory, and newInstance
 * builds the view model from instances the caller already has.
 */
package com.lorvinex.gestoraudio.ui.store;

import com.lorvinex.gestoraudio.core.monitoring.AppLogger;
import com.lorvinex.gestoraudio.core.security.AuthManager;
import com.lorvinex.gestoraudio.core.settings.SettingsStore;
import com.lorvinex.gestoraudio.core.store.StoreDraftStore;
import com.lorvinex.gestoraudio.domain.repository.StoreRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StoreViewModel_Factory implements Factory<StoreViewModel> {
  private final Provider<StoreRepository> repoProvider;

  private final Provider<StoreDraftStore> draftsProvider;

  private final Provider<SettingsStore> settingsProvider;

  private final Provider<AuthManager> authProvider;

  private final Provider<AppLogger> loggerProvider;

  public StoreViewModel_Factory(Provider<StoreRepository> repoProvider,
      Provider<StoreDraftStore> draftsProvider, Provider<SettingsStore> settingsProvider,
      Provider<AuthManager> authProvider, Provider<AppLogger> loggerProvider) {
    this.repoProvider = repoProvider;
    this.draftsProvider = draftsProvider;
    this.settingsProvider = settingsProvider;
    this.authProvider = authProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public StoreViewModel get() {
    // Providers are read here rather than in the constructor, so every call resolves its
    // dependencies anew. Whether two view models share a repository or logger therefore depends
    // only on how those providers are scoped.
    return newInstance(repoProvider.get(), draftsProvider.get(), settingsProvider.get(), authProvider.get(), loggerProvider.get());
  }

  public static StoreViewModel_Factory create(Provider<StoreRepository> repoProvider,
      Provider<StoreDraftStore> draftsProvider, Provider<SettingsStore> settingsProvider,
      Provider<AuthManager> authProvider, Provider<AppLogger> loggerProvider) {
    return new StoreViewModel_Factory(repoProvider, draftsProvider, settingsProvider, authProvider, loggerProvider);
  }

  /**
   * Argument order must match the StoreViewModel constructor: repository, drafts, settings, auth
   * and then logger. Swapping two parameters of different types fails to compile, but the order
   * still has to follow the constructor.
   */
  public static StoreViewModel newInstance(StoreRepository repo, StoreDraftStore drafts,
      SettingsStore settings, AuthManager auth, AppLogger logger) {
    return new StoreViewModel(repo, drafts, settings, auth, logger);
  }
}
