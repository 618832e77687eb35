/*
 * Assembles a NotifyCoordinator from seven collaborators: the API client, the notifier, the notify
 * store, settings, the auth manager, the playlist repository and the logger. The factory keeps
 * only providers. get() asks each provider for a value and forwards all seven to newInstance in
 * the constructor's parameter order. create wraps a set of providers in a new factory, while
 * newInstance lets code that already holds the objects build a coordinator without any providers.
 */
package com.lorvinex.gestoraudio.core.notify;

import com.lorvinex.gestoraudio.core.monitoring.AppLogger;
import com.lorvinex.gestoraudio.core.network.GestorAudioApi;
import com.lorvinex.gestoraudio.core.security.AuthManager;
import com.lorvinex.gestoraudio.core.settings.SettingsStore;
import com.lorvinex.gestoraudio.data.repository.PlaylistRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NotifyCoordinator_Factory implements Factory<NotifyCoordinator> {
  private final Provider<GestorAudioApi> apiProvider;

  private final Provider<AppNotifier> notifierProvider;

  private final Provider<NotifyStore> storeProvider;

  private final Provider<SettingsStore> settingsProvider;

  private final Provider<AuthManager> authManagerProvider;

  private final Provider<PlaylistRepository> playlistsProvider;

  private final Provider<AppLogger> loggerProvider;

  /**
   * The constructor does no validation. A null provider only fails later, with a
   * NullPointerException, when get() calls it.
   */
  public NotifyCoordinator_Factory(Provider<GestorAudioApi> apiProvider,
      Provider<AppNotifier> notifierProvider, Provider<NotifyStore> storeProvider,
      Provider<SettingsStore> settingsProvider, Provider<AuthManager> authManagerProvider,
      Provider<PlaylistRepository> playlistsProvider, Provider<AppLogger> loggerProvider) {
    this.apiProvider = apiProvider;
    this.notifierProvider = notifierProvider;
    this.storeProvider = storeProvider;
    this.settingsProvider = settingsProvider;
    this.authManagerProvider = authManagerProvider;
    this.playlistsProvider = playlistsProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public NotifyCoordinator get() {
    // Each of the seven parameters has a distinct type, so swapping two arguments here would fail
    // to compile rather than inject the wrong object.
    return newInstance(apiProvider.get(), notifierProvider.get(), storeProvider.get(), settingsProvider.get(), authManagerProvider.get(), playlistsProvider.get(), loggerProvider.get());
  }

  public static NotifyCoordinator_Factory create(Provider<GestorAudioApi> apiProvider,
      Provider<AppNotifier> notifierProvider, Provider<NotifyStore> storeProvider,
      Provider<SettingsStore> settingsProvider, Provider<AuthManager> authManagerProvider,
      Provider<PlaylistRepository> playlistsProvider, Provider<AppLogger> loggerProvider) {
    return new NotifyCoordinator_Factory(apiProvider, notifierProvider, storeProvider, settingsProvider, authManagerProvider, playlistsProvider, loggerProvider);
  }

  public static NotifyCoordinator newInstance(GestorAudioApi api, AppNotifier notifier,
      NotifyStore store, SettingsStore settings, AuthManager authManager,
      PlaylistRepository playlists, AppLogger logger) {
    return new NotifyCoordinator(api, notifier, store, settings, authManager, playlists, logger);
  }
}
