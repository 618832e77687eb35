/*
 * Creates BaseUrlInterceptor objects that depend only on a SettingsStore. get() asks the stored
 * provider for the store at call time and hands it to newInstance, which is also the entry point
 * when a store is already available.
 */
package com.lorvinex.gestoraudio.core.network;

import com.lorvinex.gestoraudio.core.settings.SettingsStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BaseUrlInterceptor_Factory implements Factory<BaseUrlInterceptor> {
  private final Provider<SettingsStore> settingsProvider;

  public BaseUrlInterceptor_Factory(Provider<SettingsStore> settingsProvider) {
    this.settingsProvider = settingsProvider;
  }

  @Override
  public BaseUrlInterceptor get() {
    return newInstance(settingsProvider.get());
  }

  public static BaseUrlInterceptor_Factory create(Provider<SettingsStore> settingsProvider) {
    return new BaseUrlInterceptor_Factory(settingsProvider);
  }

  public static BaseUrlInterceptor newInstance(SettingsStore settings) {
    return new BaseUrlInterceptor(settings);
  }
}
