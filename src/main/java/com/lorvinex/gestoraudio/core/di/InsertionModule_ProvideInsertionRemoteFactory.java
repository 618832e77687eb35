package com.lorvinex.gestoraudio.core.di;

import com.lorvinex.gestoraudio.core.insertion.InsertionRemote;
import com.lorvinex.gestoraudio.core.network.GestorAudioApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class InsertionModule_ProvideInsertionRemoteFactory implements Factory<InsertionRemote> {
  private final Provider<GestorAudioApi> apiProvider;

  public InsertionModule_ProvideInsertionRemoteFactory(Provider<GestorAudioApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public InsertionRemote get() {
    return provideInsertionRemote(apiProvider.get());
  }

  public static InsertionModule_ProvideInsertionRemoteFactory create(Provider<GestorAudioApi> apiProvider) {
    return new InsertionModule_ProvideInsertionRemoteFactory(apiProvider);
  }

  public static InsertionRemote provideInsertionRemote(GestorAudioApi api) {
    return Preconditions.checkNotNullFromProvides(InsertionModule.INSTANCE.provideInsertionRemote(api));
  }
}
