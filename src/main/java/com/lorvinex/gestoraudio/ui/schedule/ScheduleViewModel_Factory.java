/*
 * Builds ScheduleViewModel objects for Dagger from providers of a Context, a PlayerDao and a
 * SettingsStore. Each get() resolves the three providers in that order and passes the results to
 * newInstance, returning a new view model every time.
 */
package com.lorvinex.gestoraudio.ui.schedule;

import android.content.Context;

import com.lorvinex.gestoraudio.core.database.dao.PlayerDao;
import com.lorvinex.gestoraudio.core.settings.SettingsStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ScheduleViewModel_Factory implements Factory<ScheduleViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<PlayerDao> daoProvider;

  private final Provider<SettingsStore> settingsProvider;

  public ScheduleViewModel_Factory(Provider<Context> contextProvider,
      Provider<PlayerDao> daoProvider, Provider<SettingsStore> settingsProvider) {
    this.contextProvider = contextProvider;
    this.daoProvider = daoProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public ScheduleViewModel get() {
    // Dependencies are fetched at call time, so each view model receives whatever the providers
    // return at that moment.
    return newInstance(contextProvider.get(), daoProvider.get(), settingsProvider.get());
  }

  public static ScheduleViewModel_Factory create(Provider<Context> contextProvider,
      Provider<PlayerDao> daoProvider, Provider<SettingsStore> settingsProvider) {
    return new ScheduleViewModel_Factory(contextProvider, daoProvider, settingsProvider);
  }

  /**
   * Takes already-resolved dependencies, in the same order as the ScheduleViewModel constructor.
   */
  public static ScheduleViewModel newInstance(Context context, PlayerDao dao,
      SettingsStore settings) {
    return new ScheduleViewModel(context, dao, settings);
  }
}
