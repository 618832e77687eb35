package com.lorvinex.gestoraudio.core.di;

import com.lorvinex.gestoraudio.core.database.dao.PlayerDao;
import com.lorvinex.gestoraudio.core.insertion.InsertionFiles;
import com.lorvinex.gestoraudio.core.network.GestorAudioApi;
import com.lorvinex.gestoraudio.core.storage.AudioStorageManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class InsertionModule_ProvideInsertionFilesFactory implements Factory<InsertionFiles> {
  private final Provider<AudioStorageManager> storageProvider;

  private final Provider<PlayerDao> playerDaoProvider;

  private final Provider<GestorAudioApi> apiProvider;

  public InsertionModule_ProvideInsertionFilesFactory(Provider<AudioStorageManager> storageProvider, Provider<PlayerDao> playerDaoProvider, Provider<GestorAudioApi> apiProvider) {
    this.storageProvider = storageProvider;
    this.playerDaoProvider = playerDaoProvider;
    this.apiProvider = apiProvider;
  }

  @Override
  public InsertionFiles get() {
    return provideInsertionFiles(storageProvider.get(), playerDaoProvider.get(), apiProvider.get());
  }

  public static InsertionModule_ProvideInsertionFilesFactory create(Provider<AudioStorageManager> storageProvider, Provider<PlayerDao> playerDaoProvider, Provider<GestorAudioApi> apiProvider) {
    return new InsertionModule_ProvideInsertionFilesFactory(storageProvider, playerDaoProvider, apiProvider);
  }

  public static InsertionFiles provideInsertionFiles(AudioStorageManager storage, PlayerDao playerDao, GestorAudioApi api) {
    return Preconditions.checkNotNullFromProvides(InsertionModule.INSTANCE.provideInsertionFiles(storage, playerDao, api));
  }
}
