package com.lorvinex.gestoraudio.core.di;

import com.lorvinex.gestoraudio.core.database.GestorDatabase;
import com.lorvinex.gestoraudio.core.database.dao.PlayerDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvidePlayerDaoFactory implements Factory<PlayerDao> {
  private final Provider<GestorDatabase> dbProvider;

  public DatabaseModule_ProvidePlayerDaoFactory(Provider<GestorDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public PlayerDao get() {
    return providePlayerDao(dbProvider.get());
  }

  public static DatabaseModule_ProvidePlayerDaoFactory create(Provider<GestorDatabase> dbProvider) {
    return new DatabaseModule_ProvidePlayerDaoFactory(dbProvider);
  }

  public static PlayerDao providePlayerDao(GestorDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.providePlayerDao(db));
  }
}
