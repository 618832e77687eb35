/*
 * Injects twelve dependencies into an already created AudioPlayerService by writing its fields
 * directly: player DAO, logger, auth manager, settings, volume store, notifier, notification
 * coordinator, sync state holder, music ducker, volume controller holder, insertion engine holder
 * and manual insertion coordinator. The injector holds only providers. injectMembers reads each
 * provider once and passes the value to a matching static setter. Because injection goes through
 * fields, the service can use these fields only once injectMembers has set them, and the fields
 * cannot be private.
 */
package com.lorvinex.gestoraudio.core.playback;

import com.lorvinex.gestoraudio.core.database.dao.PlayerDao;
import com.lorvinex.gestoraudio.core.insertion.InsertionEngineHolder;
import com.lorvinex.gestoraudio.core.insertion.ManualInsertionCoordinator;
import com.lorvinex.gestoraudio.core.insertion.MixerMusicDucker;
import com.lorvinex.gestoraudio.core.insertion.VolumeControllerHolder;
import com.lorvinex.gestoraudio.core.monitoring.AppLogger;
import com.lorvinex.gestoraudio.core.notify.AppNotifier;
import com.lorvinex.gestoraudio.core.notify.NotifyCoordinator;
import com.lorvinex.gestoraudio.core.playback.volume.AudioVolumeStore;
import com.lorvinex.gestoraudio.core.security.AuthManager;
import com.lorvinex.gestoraudio.core.settings.SettingsStore;
import com.lorvinex.gestoraudio.core.sync.SyncStateHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AudioPlayerService_MembersInjector implements MembersInjector<AudioPlayerService> {
  private final Provider<PlayerDao> playerDaoProvider;

  private final Provider<AppLogger> loggerProvider;

  private final Provider<AuthManager> authManagerProvider;

  private final Provider<SettingsStore> settingsProvider;

  private final Provider<AudioVolumeStore> audioVolumeStoreProvider;

  private final Provider<AppNotifier> notifierProvider;

  private final Provider<NotifyCoordinator> notifyCoordinatorProvider;

  private final Provider<SyncStateHolder> syncStateHolderProvider;

  private final Provider<MixerMusicDucker> musicDuckerProvider;

  private final Provider<VolumeControllerHolder> volumeControllerHolderProvider;

  private final Provider<InsertionEngineHolder> insertionEngineHolderProvider;

  private final Provider<ManualInsertionCoordinator> insertionCoordinatorProvider;

  /**
   * Providers are stored as given, with no null checks. A null provider surfaces as a
   * NullPointerException the first time injectMembers calls get() on it.
   */
  public AudioPlayerService_MembersInjector(Provider<PlayerDao> playerDaoProvider,
      Provider<AppLogger> loggerProvider, Provider<AuthManager> authManagerProvider,
      Provider<SettingsStore> settingsProvider,
      Provider<AudioVolumeStore> audioVolumeStoreProvider, Provider<AppNotifier> notifierProvider,
      Provider<NotifyCoordinator> notifyCoordinatorProvider,
      Provider<SyncStateHolder> syncStateHolderProvider,
      Provider<MixerMusicDucker> musicDuckerProvider,
      Provider<VolumeControllerHolder> volumeControllerHolderProvider,
      Provider<InsertionEngineHolder> insertionEngineHolderProvider,
      Provider<ManualInsertionCoordinator> insertionCoordinatorProvider) {
    this.playerDaoProvider = playerDaoProvider;
    this.loggerProvider = loggerProvider;
    this.authManagerProvider = authManagerProvider;
    this.settingsProvider = settingsProvider;
    this.audioVolumeStoreProvider = audioVolumeStoreProvider;
    this.notifierProvider = notifierProvider;
    this.notifyCoordinatorProvider = notifyCoordinatorProvider;
    this.syncStateHolderProvider = syncStateHolderProvider;
    this.musicDuckerProvider = musicDuckerProvider;
    this.volumeControllerHolderProvider = volumeControllerHolderProvider;
    this.insertionEngineHolderProvider = insertionEngineHolderProvider;
    this.insertionCoordinatorProvider = insertionCoordinatorProvider;
  }

  /**
   * Static entry point that returns the injector typed as MembersInjector, so callers depend only
   * on the interface. Its parameters are in the same order as the constructor's.
   */
  public static MembersInjector<AudioPlayerService> create(
      Provider<PlayerDao> playerDaoProvider, Provider<AppLogger> loggerProvider,
      Provider<AuthManager> authManagerProvider, Provider<SettingsStore> settingsProvider,
      Provider<AudioVolumeStore> audioVolumeStoreProvider, Provider<AppNotifier> notifierProvider,
      Provider<NotifyCoordinator> notifyCoordinatorProvider,
      Provider<SyncStateHolder> syncStateHolderProvider,
      Provider<MixerMusicDucker> musicDuckerProvider,
      Provider<VolumeControllerHolder> volumeControllerHolderProvider,
      Provider<InsertionEngineHolder> insertionEngineHolderProvider,
      Provider<ManualInsertionCoordinator> insertionCoordinatorProvider) {
    return new AudioPlayerService_MembersInjector(playerDaoProvider, loggerProvider, authManagerProvider, settingsProvider, audioVolumeStoreProvider, notifierProvider, notifyCoordinatorProvider, syncStateHolderProvider, musicDuckerProvider, volumeControllerHolderProvider, insertionEngineHolderProvider, insertionCoordinatorProvider);
  }

  @Override
  public void injectMembers(AudioPlayerService instance) {
    // Fields are assigned in this fixed order, with one provider lookup per dependency. If a
    // provider throws, the fields before it remain set and every field after it stays unassigned
    // by this call.
    injectPlayerDao(instance, playerDaoProvider.get());
    injectLogger(instance, loggerProvider.get());
    injectAuthManager(instance, authManagerProvider.get());
    injectSettings(instance, settingsProvider.get());
    injectAudioVolumeStore(instance, audioVolumeStoreProvider.get());
    injectNotifier(instance, notifierProvider.get());
    injectNotifyCoordinator(instance, notifyCoordinatorProvider.get());
    injectSyncStateHolder(instance, syncStateHolderProvider.get());
    injectMusicDucker(instance, musicDuckerProvider.get());
    injectVolumeControllerHolder(instance, volumeControllerHolderProvider.get());
    injectInsertionEngineHolder(instance, insertionEngineHolderProvider.get());
    injectInsertionCoordinator(instance, insertionCoordinatorProvider.get());
  }

  /**
   * Each static setter assigns one field and does nothing else. This lets a single dependency be
   * set without going through the providers.
   */
  public static void injectPlayerDao(AudioPlayerService instance, PlayerDao playerDao) {
    instance.playerDao = playerDao;
  }

  public static void injectLogger(AudioPlayerService instance, AppLogger logger) {
    instance.logger = logger;
  }

  public static void injectAuthManager(AudioPlayerService instance, AuthManager authManager) {
    instance.authManager = authManager;
  }

  public static void injectSettings(AudioPlayerService instance, SettingsStore settings) {
    instance.settings = settings;
  }

  /**
   * The volume store arrives here. The separate VolumeControllerHolder is set later in
   * injectMembers through its own setter.
   */
  public static void injectAudioVolumeStore(AudioPlayerService instance,
      AudioVolumeStore audioVolumeStore) {
    instance.audioVolumeStore = audioVolumeStore;
  }

  public static void injectNotifier(AudioPlayerService instance, AppNotifier notifier) {
    instance.notifier = notifier;
  }

  /**
   * NotificationActionReceiver also receives a NotifyCoordinator. Whether the two share one
   * instance depends on the providers passed to each injector, not on this code.
   */
  public static void injectNotifyCoordinator(AudioPlayerService instance,
      NotifyCoordinator notifyCoordinator) {
    instance.notifyCoordinator = notifyCoordinator;
  }

  public static void injectSyncStateHolder(AudioPlayerService instance,
      SyncStateHolder syncStateHolder) {
    instance.syncStateHolder = syncStateHolder;
  }

  public static void injectMusicDucker(AudioPlayerService instance, MixerMusicDucker musicDucker) {
    instance.musicDucker = musicDucker;
  }

  /**
   * Holder objects for the volume controller and the insertion engine are injected, not the
   * controller and engine themselves.
   */
  public static void injectVolumeControllerHolder(AudioPlayerService instance,
      VolumeControllerHolder volumeControllerHolder) {
    instance.volumeControllerHolder = volumeControllerHolder;
  }

  public static void injectInsertionEngineHolder(AudioPlayerService instance,
      InsertionEngineHolder insertionEngineHolder) {
    instance.insertionEngineHolder = insertionEngineHolder;
  }

  /**
   * The setter and field are named insertionCoordinator, while the injected type is
   * ManualInsertionCoordinator.
   */
  public static void injectInsertionCoordinator(AudioPlayerService instance,
      ManualInsertionCoordinator insertionCoordinator) {
    instance.insertionCoordinator = insertionCoordinator;
  }
}
