/*
 * Creates FooterViewModel objects for Dagger from three providers, for a Context, the settings
 * store and the auth manager, which are kept from construction. Each get() asks every provider for
 * a value and hands the three values to newInstance, which invokes the ViewModel constructor.
 * Nothing is stored after creation, so every get() call produces a new ViewModel.
 */
package com.lorvinex.gestoraudio.ui.footer;

import android.content.Context;

import com.lorvinex.gestoraudio.core.security.AuthManager;
import com.lorvinex.gestoraudio.core.settings.SettingsStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FooterViewModel_Factory implements Factory<FooterViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<SettingsStore> settingsProvider;

  private final Provider<AuthManager> authManagerProvider;

  public FooterViewModel_Factory(Provider<Context> contextProvider,
      Provider<SettingsStore> settingsProvider, Provider<AuthManager> authManagerProvider) {
    this.contextProvider = contextProvider;
    this.settingsProvider = settingsProvider;
    this.authManagerProvider = authManagerProvider;
  }

  @Override
  public FooterViewModel get() {
    return newInstance(contextProvider.get(), settingsProvider.get(), authManagerProvider.get());
  }

  public static FooterViewModel_Factory create(Provider<Context> contextProvider,
      Provider<SettingsStore> settingsProvider, Provider<AuthManager> authManagerProvider) {
    return new FooterViewModel_Factory(contextProvider, settingsProvider, authManagerProvider);
  }

  /**
   * Callers that already hold a Context, a settings store and an auth manager can use this
   * directly; get() routes through it as well.
   */
  public static FooterViewModel newInstance(Context context, SettingsStore settings,
      AuthManager authManager) {
    return new FooterViewModel(context, settings, authManager);
  }
}
