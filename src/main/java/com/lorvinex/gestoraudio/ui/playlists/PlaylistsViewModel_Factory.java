/*
 * Builds PlaylistsViewModel objects for Dagger from six dependency providers. The constructor or
 * create() stores the providers. Each get() call resolves every provider once, in constructor
 * order, and hands the six values to newInstance. This factory keeps no view model, so two get()
 * calls return two separate objects. Whether the dependencies themselves are shared depends on how
 * each provider is scoped.
 */
package com.lorvinex.gestoraudio.ui.playlists;

import android.content.Context;

import com.lorvinex.gestoraudio.core.notify.NotifyCoordinator;
import com.lorvinex.gestoraudio.core.notify.NotifyStore;
import com.lorvinex.gestoraudio.core.settings.SettingsStore;
import com.lorvinex.gestoraudio.data.repository.PlaylistRepository;
import com.lorvinex.gestoraudio.data.repository.PreferencesRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PlaylistsViewModel_Factory implements Factory<PlaylistsViewModel> {
  /**
   * The factory stores providers rather than values, so no dependency is resolved until get()
   * runs.
   */
  private final Provider<Context> contextProvider;

  private final Provider<PlaylistRepository> repositoryProvider;

  private final Provider<SettingsStore> settingsProvider;

  private final Provider<PreferencesRepository> prefsProvider;

  private final Provider<NotifyCoordinator> notifyCoordinatorProvider;

  private final Provider<NotifyStore> notifyStoreProvider;

  public PlaylistsViewModel_Factory(Provider<Context> contextProvider,
      Provider<PlaylistRepository> repositoryProvider, Provider<SettingsStore> settingsProvider,
      Provider<PreferencesRepository> prefsProvider,
      Provider<NotifyCoordinator> notifyCoordinatorProvider,
      Provider<NotifyStore> notifyStoreProvider) {
    this.contextProvider = contextProvider;
    this.repositoryProvider = repositoryProvider;
    this.settingsProvider = settingsProvider;
    this.prefsProvider = prefsProvider;
    this.notifyCoordinatorProvider = notifyCoordinatorProvider;
    this.notifyStoreProvider = notifyStoreProvider;
  }

  @Override
  public PlaylistsViewModel get() {
    // Arguments are evaluated left to right. If one provider throws, the build stops and no later
    // provider is queried.
    return newInstance(contextProvider.get(), repositoryProvider.get(), settingsProvider.get(), prefsProvider.get(), notifyCoordinatorProvider.get(), notifyStoreProvider.get());
  }

  public static PlaylistsViewModel_Factory create(Provider<Context> contextProvider,
      Provider<PlaylistRepository> repositoryProvider, Provider<SettingsStore> settingsProvider,
      Provider<PreferencesRepository> prefsProvider,
      Provider<NotifyCoordinator> notifyCoordinatorProvider,
      Provider<NotifyStore> notifyStoreProvider) {
    return new PlaylistsViewModel_Factory(contextProvider, repositoryProvider, settingsProvider, prefsProvider, notifyCoordinatorProvider, notifyStoreProvider);
  }

  /**
   * Builds the view model from six dependencies the caller already holds. The parameter order
   * follows the PlaylistsViewModel constructor, which matters where two arguments could be mixed
   * up.
   */
  public static PlaylistsViewModel newInstance(Context context, PlaylistRepository repository,
      SettingsStore settings, PreferencesRepository prefs, NotifyCoordinator notifyCoordinator,
      NotifyStore notifyStore) {
    return new PlaylistsViewModel(context, repository, settings, prefs, notifyCoordinator, notifyStore);
  }
}
