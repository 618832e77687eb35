package com.lorvinex.gestoraudio.core.di;

import android.content.Context;

import com.lorvinex.gestoraudio.core.insertion.InsertionFiles;
import com.lorvinex.gestoraudio.core.insertion.InsertionRemote;
import com.lorvinex.gestoraudio.core.insertion.InsertionRepository;
import com.lorvinex.gestoraudio.core.security.AuthManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class InsertionModule_ProvideInsertionRepositoryFactory implements Factory<InsertionRepository> {
  private final Provider<InsertionRemote> remoteProvider;

  private final Provider<InsertionFiles> filesProvider;

  private final Provider<AuthManager> authProvider;

  private final Provider<Context> contextProvider;

  public InsertionModule_ProvideInsertionRepositoryFactory(Provider<InsertionRemote> remoteProvider, Provider<InsertionFiles> filesProvider, Provider<AuthManager> authProvider, Provider<Context> contextProvider) {
    this.remoteProvider = remoteProvider;
    this.filesProvider = filesProvider;
    this.authProvider = authProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public InsertionRepository get() {
    return provideInsertionRepository(remoteProvider.get(), filesProvider.get(), authProvider.get(), contextProvider.get());
  }

  public static InsertionModule_ProvideInsertionRepositoryFactory create(Provider<InsertionRemote> remoteProvider, Provider<InsertionFiles> filesProvider, Provider<AuthManager> authProvider, Provider<Context> contextProvider) {
    return new InsertionModule_ProvideInsertionRepositoryFactory(remoteProvider, filesProvider, authProvider, contextProvider);
  }

  public static InsertionRepository provideInsertionRepository(InsertionRemote remote, InsertionFiles files, AuthManager auth, Context context) {
    return Preconditions.checkNotNullFromProvides(InsertionModule.INSTANCE.provideInsertionRepository(remote, files, auth, context));
  }
}
