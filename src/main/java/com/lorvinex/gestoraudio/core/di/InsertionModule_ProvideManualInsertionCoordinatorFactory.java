package com.lorvinex.gestoraudio.core.di;

import com.lorvinex.gestoraudio.core.insertion.InsertionEngineHolder;
import com.lorvinex.gestoraudio.core.insertion.InsertionFiles;
import com.lorvinex.gestoraudio.core.insertion.InsertionRemote;
import com.lorvinex.gestoraudio.core.insertion.InsertionRepository;
import com.lorvinex.gestoraudio.core.insertion.ManualInsertionCoordinator;
import com.lorvinex.gestoraudio.core.insertion.MixerMusicDucker;
import com.lorvinex.gestoraudio.core.monitoring.AppLogger;
import com.lorvinex.gestoraudio.core.security.AuthManager;
import com.lorvinex.gestoraudio.core.settings.SettingsStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class InsertionModule_ProvideManualInsertionCoordinatorFactory implements Factory<ManualInsertionCoordinator> {
  private final Provider<InsertionRemote> remoteProvider;

  private final Provider<InsertionRepository> repositoryProvider;

  private final Provider<InsertionFiles> filesProvider;

  private final Provider<InsertionEngineHolder> holderProvider;

  private final Provider<MixerMusicDucker> duckerProvider;

  private final Provider<AuthManager> authProvider;

  private final Provider<SettingsStore> settingsProvider;

  private final Provider<AppLogger> loggerProvider;

  public InsertionModule_ProvideManualInsertionCoordinatorFactory(Provider<InsertionRemote> remoteProvider, Provider<InsertionRepository> repositoryProvider, Provider<InsertionFiles> filesProvider, Provider<InsertionEngineHolder> holderProvider, Provider<MixerMusicDucker> duckerProvider, Provider<AuthManager> authProvider, Provider<SettingsStore> settingsProvider, Provider<AppLogger> loggerProvider) {
    this.remoteProvider = remoteProvider;
    this.repositoryProvider = repositoryProvider;
    this.filesProvider = filesProvider;
    this.holderProvider = holderProvider;
    this.duckerProvider = duckerProvider;
    this.authProvider = authProvider;
    this.settingsProvider = settingsProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public ManualInsertionCoordinator get() {
    return provideManualInsertionCoordinator(remoteProvider.get(), repositoryProvider.get(), filesProvider.get(), holderProvider.get(), duckerProvider.get(), authProvider.get(), settingsProvider.get(), loggerProvider.get());
  }

  public static InsertionModule_ProvideManualInsertionCoordinatorFactory create(Provider<InsertionRemote> remoteProvider, Provider<InsertionRepository> repositoryProvider, Provider<InsertionFiles> filesProvider, Provider<InsertionEngineHolder> holderProvider, Provider<MixerMusicDucker> duckerProvider, Provider<AuthManager> authProvider, Provider<SettingsStore> settingsProvider, Provider<AppLogger> loggerProvider) {
    return new InsertionModule_ProvideManualInsertionCoordinatorFactory(remoteProvider, repositoryProvider, filesProvider, holderProvider, duckerProvider, authProvider, settingsProvider, loggerProvider);
  }

  public static ManualInsertionCoordinator provideManualInsertionCoordinator(InsertionRemote remote, InsertionRepository repository, InsertionFiles files, InsertionEngineHolder holder, MixerMusicDucker ducker, AuthManager auth, SettingsStore settings, AppLogger logger) {
    return Preconditions.checkNotNullFromProvides(InsertionModule.INSTANCE.provideManualInsertionCoordinator(remote, repository, files, holder, ducker, auth, settings, logger));
  }
}
