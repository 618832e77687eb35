package com.lorvinex.gestoraudio.core.di;

import com.lorvinex.gestoraudio.core.network.AuthInterceptor;
import com.lorvinex.gestoraudio.core.network.BaseUrlInterceptor;
import com.lorvinex.gestoraudio.core.network.HttpsUpgradeInterceptor;

import okhttp3.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<BaseUrlInterceptor> baseUrlInterceptorProvider;

  private final Provider<HttpsUpgradeInterceptor> httpsUpgradeProvider;

  private final Provider<AuthInterceptor> authInterceptorProvider;

  public NetworkModule_ProvideOkHttpClientFactory(Provider<BaseUrlInterceptor> baseUrlInterceptorProvider, Provider<HttpsUpgradeInterceptor> httpsUpgradeProvider, Provider<AuthInterceptor> authInterceptorProvider) {
    this.baseUrlInterceptorProvider = baseUrlInterceptorProvider;
    this.httpsUpgradeProvider = httpsUpgradeProvider;
    this.authInterceptorProvider = authInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideOkHttpClient(baseUrlInterceptorProvider.get(), httpsUpgradeProvider.get(), authInterceptorProvider.get());
  }

  public static NetworkModule_ProvideOkHttpClientFactory create(Provider<BaseUrlInterceptor> baseUrlInterceptorProvider, Provider<HttpsUpgradeInterceptor> httpsUpgradeProvider, Provider<AuthInterceptor> authInterceptorProvider) {
    return new NetworkModule_ProvideOkHttpClientFactory(baseUrlInterceptorProvider, httpsUpgradeProvider, authInterceptorProvider);
  }

  public static OkHttpClient provideOkHttpClient(BaseUrlInterceptor baseUrlInterceptor, HttpsUpgradeInterceptor httpsUpgrade, AuthInterceptor authInterceptor) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideOkHttpClient(baseUrlInterceptor, httpsUpgrade, authInterceptor));
  }
}
