package com.lorvinex.gestoraudio.core.di;

import com.lorvinex.gestoraudio.core.network.GestorAudioApi;

import okhttp3.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvideGestorAudioApiFactory implements Factory<GestorAudioApi> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  public NetworkModule_ProvideGestorAudioApiFactory(Provider<OkHttpClient> okHttpClientProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public GestorAudioApi get() {
    return provideGestorAudioApi(okHttpClientProvider.get());
  }

  public static NetworkModule_ProvideGestorAudioApiFactory create(Provider<OkHttpClient> okHttpClientProvider) {
    return new NetworkModule_ProvideGestorAudioApiFactory(okHttpClientProvider);
  }

  public static GestorAudioApi provideGestorAudioApi(OkHttpClient okHttpClient) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideGestorAudioApi(okHttpClient));
  }
}
