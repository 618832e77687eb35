/*
 * Produces AuthInterceptor instances from an AuthManager and a SettingsStore. The providers are
 * stored at construction and only asked for values inside get(), so both dependencies are fetched
 * once per interceptor built. newInstance skips the providers for callers that already hold both
 * objects.
 */
package com.lorvinex.gestoraudio.core.network;

import com.lorvinex.gestoraudio.core.security.AuthManager;
import com.lorvinex.gestoraudio.core.settings.SettingsStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthInterceptor_Factory implements Factory<AuthInterceptor> {
  private final Provider<AuthManager> authManagerProvider;

  private final Provider<SettingsStore> settingsProvider;

  public AuthInterceptor_Factory(Provider<AuthManager> authManagerProvider,
      Provider<SettingsStore> settingsProvider) {
    this.authManagerProvider = authManagerProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public AuthInterceptor get() {
    // Both providers are read on every call, so two calls give two separate interceptors.
    return newInstance(authManagerProvider.get(), settingsProvider.get());
  }

  public static AuthInterceptor_Factory create(Provider<AuthManager> authManagerProvider,
      Provider<SettingsStore> settingsProvider) {
    return new AuthInterceptor_Factory(authManagerProvider, settingsProvider);
  }

  public static AuthInterceptor newInstance(AuthManager authManager, SettingsStore settings) {
    return new AuthInterceptor(authManager, settings);
  }
}
