/*
 * Constructs HomeViewModel for Dagger from seven providers: the Context, settings store, auth
 * manager, sync state holder, data sync use case, external silencer and preferences repository.
 * The constructor and create() only store these providers. The work happens in get(), which asks
 * each provider for a value in that order and passes the seven results to newInstance, which calls
 * the ViewModel constructor in the same order. Every get() returns a new ViewModel; whether the
 * dependencies are shared depends on how each provider is bound.
 */
package com.lorvinex.gestoraudio.ui.home;

import android.content.Context;

import com.lorvinex.gestoraudio.core.device.ExternalSilencer;
import com.lorvinex.gestoraudio.core.security.AuthManager;
import com.lorvinex.gestoraudio.core.settings.SettingsStore;
import com.lorvinex.gestoraudio.core.sync.SyncStateHolder;
import com.lorvinex.gestoraudio.data.repository.PreferencesRepository;
import com.lorvinex.gestoraudio.domain.usecase.SyncDataUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<SettingsStore> settingsProvider;

  private final Provider<AuthManager> authManagerProvider;

  private final Provider<SyncStateHolder> syncStateHolderProvider;

  private final Provider<SyncDataUseCase> syncDataUseCaseProvider;

  private final Provider<ExternalSilencer> silencerProvider;

  private final Provider<PreferencesRepository> prefsRepositoryProvider;

  public HomeViewModel_Factory(Provider<Context> contextProvider,
      Provider<SettingsStore> settingsProvider, Provider<AuthManager> authManagerProvider,
      Provider<SyncStateHolder> syncStateHolderProvider,
      Provider<SyncDataUseCase> syncDataUseCaseProvider, Provider<ExternalSilencer> silencerProvider,
      Provider<PreferencesRepository> prefsRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.settingsProvider = settingsProvider;
    this.authManagerProvider = authManagerProvider;
    this.syncStateHolderProvider = syncStateHolderProvider;
    this.syncDataUseCaseProvider = syncDataUseCaseProvider;
    this.silencerProvider = silencerProvider;
    this.prefsRepositoryProvider = prefsRepositoryProvider;
  }

  @Override
  public HomeViewModel get() {
    // Arguments are evaluated left to right, so if any provider throws, the later providers are
    // not called and no ViewModel is created.
    return newInstance(contextProvider.get(), settingsProvider.get(), authManagerProvider.get(), syncStateHolderProvider.get(), syncDataUseCaseProvider.get(), silencerProvider.get(), prefsRepositoryProvider.get());
  }

  public static HomeViewModel_Factory create(Provider<Context> contextProvider,
      Provider<SettingsStore> settingsProvider, Provider<AuthManager> authManagerProvider,
      Provider<SyncStateHolder> syncStateHolderProvider,
      Provider<SyncDataUseCase> syncDataUseCaseProvider, Provider<ExternalSilencer> silencerProvider,
      Provider<PreferencesRepository> prefsRepositoryProvider) {
    return new HomeViewModel_Factory(contextProvider, settingsProvider, authManagerProvider, syncStateHolderProvider, syncDataUseCaseProvider, silencerProvider, prefsRepositoryProvider);
  }

  /**
   * Lets callers that already hold all seven dependencies build the ViewModel directly; get() uses
   * it too, so any change to the constructor signature must be reflected here and in get().
   */
  public static HomeViewModel newInstance(Context context, SettingsStore settings,
      AuthManager authManager, SyncStateHolder syncStateHolder, SyncDataUseCase syncDataUseCase,
      ExternalSilencer silencer, PreferencesRepository prefsRepository) {
    return new HomeViewModel(context, settings, authManager, syncStateHolder, syncDataUseCase, silencer, prefsRepository);
  }
}
