/*
 * Creates HttpsUpgradeInterceptor objects around a SettingsStore, in the same shape as the
 * base-URL interceptor factory. get() fetches the store from the provider on each call, and
 * newInstance does the construction.
 */
package com.lorvinex.gestoraudio.core.network;

import com.lorvinex.gestoraudio.core.settings.SettingsStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HttpsUpgradeInterceptor_Factory implements Factory<HttpsUpgradeInterceptor> {
  private final Provider<SettingsStore> settingsProvider;

  public HttpsUpgradeInterceptor_Factory(Provider<SettingsStore> settingsProvider) {
    this.settingsProvider = settingsProvider;
  }

  @Override
  public HttpsUpgradeInterceptor get() {
    return newInstance(settingsProvider.get());
  }

  public static HttpsUpgradeInterceptor_Factory create(Provider<SettingsStore> settingsProvider) {
    return new HttpsUpgradeInterceptor_Factory(settingsProvider);
  }

  public static HttpsUpgradeInterceptor newInstance(SettingsStore settings) {
    return new HttpsUpgradeInterceptor(settings);
  }
}
