/*
 * Creates LogWorker instances by combining the context and WorkerParameters from each call with an
 * API client, log DAO and auth manager from providers. The static create bundles the providers,
 * and get reads them once per worker. newInstance passes everything to the LogWorker constructor
 * in order.
 */
package com.lorvinex.gestoraudio.workers;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.lorvinex.gestoraudio.core.database.dao.LogDao;
import com.lorvinex.gestoraudio.core.network.GestorAudioApi;
import com.lorvinex.gestoraudio.core.security.AuthManager;

import javax.inject.Provider;

public final class LogWorker_Factory {
  private final Provider<GestorAudioApi> apiProvider;

  private final Provider<LogDao> logDaoProvider;

  private final Provider<AuthManager> authManagerProvider;

  public LogWorker_Factory(Provider<GestorAudioApi> apiProvider, Provider<LogDao> logDaoProvider,
      Provider<AuthManager> authManagerProvider) {
    this.apiProvider = apiProvider;
    this.logDaoProvider = logDaoProvider;
    this.authManagerProvider = authManagerProvider;
  }

  /**
   * Providers are read on every call, so each worker gets current instances according to their
   * scopes rather than values fixed when this factory was built.
   */
  public LogWorker get(Context appContext, WorkerParameters params) {
    return newInstance(appContext, params, apiProvider.get(), logDaoProvider.get(), authManagerProvider.get());
  }

  public static LogWorker_Factory create(Provider<GestorAudioApi> apiProvider,
      Provider<LogDao> logDaoProvider, Provider<AuthManager> authManagerProvider) {
    return new LogWorker_Factory(apiProvider, logDaoProvider, authManagerProvider);
  }

  /**
   * Argument order follows the LogWorker constructor: context, parameters, api, log DAO, auth
   * manager.
   */
  public static LogWorker newInstance(Context appContext, WorkerParameters params,
      GestorAudioApi api, LogDao logDao, AuthManager authManager) {
    return new LogWorker(appContext, params, api, logDao, authManager);
  }
}
