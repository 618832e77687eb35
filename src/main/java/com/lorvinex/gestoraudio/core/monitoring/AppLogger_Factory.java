/*
 * Supplies AppLogger instances by pairing a LogDao with an AuthManager, each read from its own
 * provider when get() runs. The static create and newInstance methods let callers either wrap
 * providers in a factory or construct directly from values they already hold.
 */
package com.lorvinex.gestoraudio.core.monitoring;

import com.lorvinex.gestoraudio.core.database.dao.LogDao;
import com.lorvinex.gestoraudio.core.security.AuthManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppLogger_Factory implements Factory<AppLogger> {
  private final Provider<LogDao> logDaoProvider;

  private final Provider<AuthManager> authManagerProvider;

  public AppLogger_Factory(Provider<LogDao> logDaoProvider,
      Provider<AuthManager> authManagerProvider) {
    this.logDaoProvider = logDaoProvider;
    this.authManagerProvider = authManagerProvider;
  }

  @Override
  public AppLogger get() {
    // The provider values are passed in the constructor's parameter order: log DAO first, then
    // auth manager.
    return newInstance(logDaoProvider.get(), authManagerProvider.get());
  }

  public static AppLogger_Factory create(Provider<LogDao> logDaoProvider,
      Provider<AuthManager> authManagerProvider) {
    return new AppLogger_Factory(logDaoProvider, authManagerProvider);
  }

  public static AppLogger newInstance(LogDao logDao, AuthManager authManager) {
    return new AppLogger(logDao, authManager);
  }
}
