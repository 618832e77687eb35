/*
 * Builds SettingsViewModel objects for Dagger from five dependency providers. The constructor or
 * create() stores them. Each get() resolves them in constructor order (context, settings, auth,
 * invoices, launcher) and passes the values to newInstance. Nothing is cached, so each get()
 * returns a new view model.
 */
package com.lorvinex.gestoraudio.ui.settings;

import android.content.Context;

import com.lorvinex.gestoraudio.core.launcher.LauncherMode;
import com.lorvinex.gestoraudio.core.security.AuthManager;
import com.lorvinex.gestoraudio.core.settings.SettingsStore;
import com.lorvinex.gestoraudio.data.repository.InvoiceRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  /**
   * Providers are stored unresolved, so creating this factory does not itself build any
   * dependency.
   */
  private final Provider<Context> contextProvider;

  private final Provider<SettingsStore> settingsProvider;

  private final Provider<AuthManager> authProvider;

  private final Provider<InvoiceRepository> invoicesProvider;

  private final Provider<LauncherMode> launcherProvider;

  public SettingsViewModel_Factory(Provider<Context> contextProvider,
      Provider<SettingsStore> settingsProvider, Provider<AuthManager> authProvider,
      Provider<InvoiceRepository> invoicesProvider, Provider<LauncherMode> launcherProvider) {
    this.contextProvider = contextProvider;
    this.settingsProvider = settingsProvider;
    this.authProvider = authProvider;
    this.invoicesProvider = invoicesProvider;
    this.launcherProvider = launcherProvider;
  }

  @Override
  public SettingsViewModel get() {
    // Providers are called left to right. A failure in one stops construction before any later
    // provider is touched.
    return newInstance(contextProvider.get(), settingsProvider.get(), authProvider.get(), invoicesProvider.get(), launcherProvider.get());
  }

  public static SettingsViewModel_Factory create(Provider<Context> contextProvider,
      Provider<SettingsStore> settingsProvider, Provider<AuthManager> authProvider,
      Provider<InvoiceRepository> invoicesProvider, Provider<LauncherMode> launcherProvider) {
    return new SettingsViewModel_Factory(contextProvider, settingsProvider, authProvider, invoicesProvider, launcherProvider);
  }

  /**
   * Direct construction path for callers that already hold all five dependencies, with the
   * parameter order matching the SettingsViewModel constructor.
   */
  public static SettingsViewModel newInstance(Context context, SettingsStore settings,
      AuthManager auth, InvoiceRepository invoices, LauncherMode launcher) {
    return new SettingsViewModel(context, settings, auth, invoices, launcher);
  }
}
