/*
 * Produces InsertionsViewModel objects for Dagger from five providers: a preferences repository,
 * the settings store, an insertion repository, the manual insertion coordinator and a store
 * repository. The providers are stored at construction and used only in get(), which fetches one
 * value from each in that order and gives them to newInstance for the constructor call. Every
 * get() returns a new ViewModel.
 */
package com.lorvinex.gestoraudio.ui.insertions;

import com.lorvinex.gestoraudio.core.insertion.InsertionRepository;
import com.lorvinex.gestoraudio.core.insertion.ManualInsertionCoordinator;
import com.lorvinex.gestoraudio.core.settings.SettingsStore;
import com.lorvinex.gestoraudio.data.repository.PreferencesRepository;
import com.lorvinex.gestoraudio.domain.repository.StoreRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InsertionsViewModel_Factory implements Factory<InsertionsViewModel> {
  /**
   * Two different repository types are injected: this provider feeds the repo parameter with a
   * PreferencesRepository, while manualRepoProvider feeds manualRepo with an InsertionRepository,
   * so keep their positions apart when editing argument lists.
   */
  private final Provider<PreferencesRepository> repoProvider;

  private final Provider<SettingsStore> settingsProvider;

  private final Provider<InsertionRepository> manualRepoProvider;

  private final Provider<ManualInsertionCoordinator> coordinatorProvider;

  private final Provider<StoreRepository> storeProvider;

  public InsertionsViewModel_Factory(Provider<PreferencesRepository> repoProvider,
      Provider<SettingsStore> settingsProvider, Provider<InsertionRepository> manualRepoProvider,
      Provider<ManualInsertionCoordinator> coordinatorProvider,
      Provider<StoreRepository> storeProvider) {
    this.repoProvider = repoProvider;
    this.settingsProvider = settingsProvider;
    this.manualRepoProvider = manualRepoProvider;
    this.coordinatorProvider = coordinatorProvider;
    this.storeProvider = storeProvider;
  }

  @Override
  public InsertionsViewModel get() {
    // If any provider throws, the providers after it in this argument list are not called and no
    // ViewModel is built.
    return newInstance(repoProvider.get(), settingsProvider.get(), manualRepoProvider.get(), coordinatorProvider.get(), storeProvider.get());
  }

  public static InsertionsViewModel_Factory create(
      Provider<PreferencesRepository> repoProvider, Provider<SettingsStore> settingsProvider,
      Provider<InsertionRepository> manualRepoProvider,
      Provider<ManualInsertionCoordinator> coordinatorProvider,
      Provider<StoreRepository> storeProvider) {
    return new InsertionsViewModel_Factory(repoProvider, settingsProvider, manualRepoProvider, coordinatorProvider, storeProvider);
  }

  public static InsertionsViewModel newInstance(PreferencesRepository repo,
      SettingsStore settings, InsertionRepository manualRepo,
      ManualInsertionCoordinator coordinator, StoreRepository store) {
    return new InsertionsViewModel(repo, settings, manualRepo, coordinator, store);
  }
}
