/*
 * Creates SyncWorker instances by pairing the context and WorkerParameters given to each get call
 * with five injected dependencies. Those are the sync use case, auth manager, sync state holder,
 * player DAO and logger. All five providers are read inside get, so nothing is resolved until a
 * worker is actually built. The static create bundles providers, and newInstance forwards
 * everything to the SyncWorker constructor. Because get needs run-time arguments, this class is
 * reached through an assisted factory rather than as a plain Factory.
 */
package com.lorvinex.gestoraudio.workers;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.lorvinex.gestoraudio.core.database.dao.PlayerDao;
import com.lorvinex.gestoraudio.core.monitoring.AppLogger;
import com.lorvinex.gestoraudio.core.security.AuthManager;
import com.lorvinex.gestoraudio.core.sync.SyncStateHolder;
import com.lorvinex.gestoraudio.domain.usecase.SyncDataUseCase;

import javax.inject.Provider;

public final class SyncWorker_Factory {
  private final Provider<SyncDataUseCase> syncDataProvider;

  private final Provider<AuthManager> authManagerProvider;

  private final Provider<SyncStateHolder> syncStateHolderProvider;

  private final Provider<PlayerDao> playerDaoProvider;

  private final Provider<AppLogger> loggerProvider;

  public SyncWorker_Factory(Provider<SyncDataUseCase> syncDataProvider,
      Provider<AuthManager> authManagerProvider,
      Provider<SyncStateHolder> syncStateHolderProvider, Provider<PlayerDao> playerDaoProvider,
      Provider<AppLogger> loggerProvider) {
    this.syncDataProvider = syncDataProvider;
    this.authManagerProvider = authManagerProvider;
    this.syncStateHolderProvider = syncStateHolderProvider;
    this.playerDaoProvider = playerDaoProvider;
    this.loggerProvider = loggerProvider;
  }

  /**
   * Each provider is read exactly once per worker. If the state holder provider is scoped,
   * separate workers share it, and otherwise each gets its own.
   */
  public SyncWorker get(Context appContext, WorkerParameters params) {
    return newInstance(appContext, params, syncDataProvider.get(), authManagerProvider.get(), syncStateHolderProvider.get(), playerDaoProvider.get(), loggerProvider.get());
  }

  public static SyncWorker_Factory create(Provider<SyncDataUseCase> syncDataProvider,
      Provider<AuthManager> authManagerProvider,
      Provider<SyncStateHolder> syncStateHolderProvider, Provider<PlayerDao> playerDaoProvider,
      Provider<AppLogger> loggerProvider) {
    return new SyncWorker_Factory(syncDataProvider, authManagerProvider, syncStateHolderProvider, playerDaoProvider, loggerProvider);
  }

  /**
   * The order must match the SyncWorker constructor: context, parameters, sync use case, auth
   * manager, state holder, player DAO, logger.
   */
  public static SyncWorker newInstance(Context appContext, WorkerParameters params,
      SyncDataUseCase syncData, AuthManager authManager, SyncStateHolder syncStateHolder,
      PlayerDao playerDao, AppLogger logger) {
    return new SyncWorker(appContext, params, syncData, authManager, syncStateHolder, playerDao, logger);
  }
}
