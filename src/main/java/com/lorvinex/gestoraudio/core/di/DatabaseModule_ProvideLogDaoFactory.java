package com.lorvinex.gestoraudio.core.di;

import com.lorvinex.gestoraudio.core.database.GestorDatabase;
import com.lorvinex.gestoraudio.core.database.dao.LogDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideLogDaoFactory implements Factory<LogDao> {
  private final Provider<GestorDatabase> dbProvider;

  public DatabaseModule_ProvideLogDaoFactory(Provider<GestorDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public LogDao get() {
    return provideLogDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideLogDaoFactory create(Provider<GestorDatabase> dbProvider) {
    return new DatabaseModule_ProvideLogDaoFactory(dbProvider);
  }

  public static LogDao provideLogDao(GestorDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideLogDao(db));
  }
}
