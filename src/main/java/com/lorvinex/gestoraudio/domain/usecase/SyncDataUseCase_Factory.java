/*
 * Assembles SyncDataUseCase for Dagger from eleven dependencies, which cover the network API,
 * local database access, auth, storage, settings, logging, session and sync state, volume,
 * playlists and preferences. Each dependency sits behind its own Provider and is resolved only
 * when get runs. The resolved values are then passed by position to the use case constructor. The
 * static create wraps providers into a factory. The static newInstance skips providers and builds
 * the use case from values the caller already has.
 */
package com.lorvinex.gestoraudio.domain.usecase;

import com.lorvinex.gestoraudio.core.database.dao.PlayerDao;
import com.lorvinex.gestoraudio.core.monitoring.AppLogger;
import com.lorvinex.gestoraudio.core.network.GestorAudioApi;
import com.lorvinex.gestoraudio.core.playback.volume.AudioVolumeStore;
import com.lorvinex.gestoraudio.core.security.AuthManager;
import com.lorvinex.gestoraudio.core.session.PlayerLocalState;
import com.lorvinex.gestoraudio.core.settings.SettingsStore;
import com.lorvinex.gestoraudio.core.storage.AudioStorageManager;
import com.lorvinex.gestoraudio.core.sync.SyncStateHolder;
import com.lorvinex.gestoraudio.data.repository.PlaylistRepository;
import com.lorvinex.gestoraudio.data.repository.PreferencesRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SyncDataUseCase_Factory implements Factory<SyncDataUseCase> {
  /**
   * Providers are stored, not resolved, so constructing the factory does not yet create the API
   * client, the DAO or any other dependency.
   */
  private final Provider<GestorAudioApi> apiProvider;

  private final Provider<PlayerDao> playerDaoProvider;

  private final Provider<AuthManager> authManagerProvider;

  private final Provider<AudioStorageManager> storageProvider;

  private final Provider<SettingsStore> settingsProvider;

  private final Provider<AppLogger> loggerProvider;

  private final Provider<PlayerLocalState> localStateProvider;

  private final Provider<SyncStateHolder> syncStateHolderProvider;

  private final Provider<AudioVolumeStore> audioVolumeProvider;

  private final Provider<PlaylistRepository> playlistsProvider;

  private final Provider<PreferencesRepository> preferencesProvider;

  /**
   * The parameter order here must match get, create and newInstance. All eleven types are
   * distinct, so swapping two arguments fails to compile instead of silently passing a wrong
   * value.
   */
  public SyncDataUseCase_Factory(Provider<GestorAudioApi> apiProvider,
      Provider<PlayerDao> playerDaoProvider, Provider<AuthManager> authManagerProvider,
      Provider<AudioStorageManager> storageProvider, Provider<SettingsStore> settingsProvider,
      Provider<AppLogger> loggerProvider, Provider<PlayerLocalState> localStateProvider,
      Provider<SyncStateHolder> syncStateHolderProvider,
      Provider<AudioVolumeStore> audioVolumeProvider,
      Provider<PlaylistRepository> playlistsProvider,
      Provider<PreferencesRepository> preferencesProvider) {
    this.apiProvider = apiProvider;
    this.playerDaoProvider = playerDaoProvider;
    this.authManagerProvider = authManagerProvider;
    this.storageProvider = storageProvider;
    this.settingsProvider = settingsProvider;
    this.loggerProvider = loggerProvider;
    this.localStateProvider = localStateProvider;
    this.syncStateHolderProvider = syncStateHolderProvider;
    this.audioVolumeProvider = audioVolumeProvider;
    this.playlistsProvider = playlistsProvider;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public SyncDataUseCase get() {
    // The providers are invoked left to right in constructor order, so any side effects of
    // creating a dependency happen in that sequence. Each call constructs a new SyncDataUseCase.
    return newInstance(apiProvider.get(), playerDaoProvider.get(), authManagerProvider.get(), storageProvider.get(), settingsProvider.get(), loggerProvider.get(), localStateProvider.get(), syncStateHolderProvider.get(), audioVolumeProvider.get(), playlistsProvider.get(), preferencesProvider.get());
  }

  /**
   * create only wraps the given providers. Nothing is resolved until get is called on the returned
   * factory.
   */
  public static SyncDataUseCase_Factory create(Provider<GestorAudioApi> apiProvider,
      Provider<PlayerDao> playerDaoProvider, Provider<AuthManager> authManagerProvider,
      Provider<AudioStorageManager> storageProvider, Provider<SettingsStore> settingsProvider,
      Provider<AppLogger> loggerProvider, Provider<PlayerLocalState> localStateProvider,
      Provider<SyncStateHolder> syncStateHolderProvider,
      Provider<AudioVolumeStore> audioVolumeProvider,
      Provider<PlaylistRepository> playlistsProvider,
      Provider<PreferencesRepository> preferencesProvider) {
    return new SyncDataUseCase_Factory(apiProvider, playerDaoProvider, authManagerProvider, storageProvider, settingsProvider, loggerProvider, localStateProvider, syncStateHolderProvider, audioVolumeProvider, playlistsProvider, preferencesProvider);
  }

  /**
   * newInstance passes its arguments straight to the constructor with no checks of its own, so any
   * null handling rests with SyncDataUseCase.
   */
  public static SyncDataUseCase newInstance(GestorAudioApi api, PlayerDao playerDao,
      AuthManager authManager, AudioStorageManager storage, SettingsStore settings,
      AppLogger logger, PlayerLocalState localState, SyncStateHolder syncStateHolder,
      AudioVolumeStore audioVolume, PlaylistRepository playlists, PreferencesRepository preferences) {
    return new SyncDataUseCase(api, playerDao, authManager, storage, settings, logger, localState, syncStateHolder, audioVolume, playlists, preferences);
  }
}
