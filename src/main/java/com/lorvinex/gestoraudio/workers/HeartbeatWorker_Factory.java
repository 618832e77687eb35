/*
 * Creates HeartbeatWorker instances by joining two values known only at run time with four
 * injected dependencies. The context and WorkerParameters arrive with each get call. The API, auth
 * manager, settings and storage manager come from providers read during that same call. Because
 * get needs those two arguments, the class does not implement Factory and is reached through an
 * assisted factory.
 */
package com.lorvinex.gestoraudio.workers;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.lorvinex.gestoraudio.core.network.GestorAudioApi;
import com.lorvinex.gestoraudio.core.security.AuthManager;
import com.lorvinex.gestoraudio.core.settings.SettingsStore;
import com.lorvinex.gestoraudio.core.storage.AudioStorageManager;

import javax.inject.Provider;

public final class HeartbeatWorker_Factory {
  private final Provider<GestorAudioApi> apiProvider;

  private final Provider<AuthManager> authManagerProvider;

  private final Provider<SettingsStore> settingsProvider;

  private final Provider<AudioStorageManager> storageProvider;

  public HeartbeatWorker_Factory(Provider<GestorAudioApi> apiProvider,
      Provider<AuthManager> authManagerProvider, Provider<SettingsStore> settingsProvider,
      Provider<AudioStorageManager> storageProvider) {
    this.apiProvider = apiProvider;
    this.authManagerProvider = authManagerProvider;
    this.settingsProvider = settingsProvider;
    this.storageProvider = storageProvider;
  }

  /**
   * Each call reads all four providers. A new worker receives whatever instances their scopes
   * produce, alongside the context and parameters passed in.
   */
  public HeartbeatWorker get(Context appContext, WorkerParameters params) {
    return newInstance(appContext, params, apiProvider.get(), authManagerProvider.get(), settingsProvider.get(), storageProvider.get());
  }

  public static HeartbeatWorker_Factory create(Provider<GestorAudioApi> apiProvider,
      Provider<AuthManager> authManagerProvider, Provider<SettingsStore> settingsProvider,
      Provider<AudioStorageManager> storageProvider) {
    return new HeartbeatWorker_Factory(apiProvider, authManagerProvider, settingsProvider, storageProvider);
  }

  /**
   * The order must match the HeartbeatWorker constructor: context and parameters first, then api,
   * auth manager, settings and storage.
   */
  public static HeartbeatWorker newInstance(Context appContext, WorkerParameters params,
      GestorAudioApi api, AuthManager authManager, SettingsStore settings,
      AudioStorageManager storage) {
    return new HeartbeatWorker(appContext, params, api, authManager, settings, storage);
  }
}
