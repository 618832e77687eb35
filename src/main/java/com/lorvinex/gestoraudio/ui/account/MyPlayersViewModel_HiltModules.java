/*
 * Makes MyPlayersViewModel available through Hilt's view-model lookup. BindsModule maps it, as a
 * ViewModel, under its fully qualified class name. KeyModule adds that same name to the key set,
 * so the key set and the map agree.
 */
package com.lorvinex.gestoraudio.ui.account;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class MyPlayersViewModel_HiltModules {
  private MyPlayersViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.lorvinex.gestoraudio.ui.account.MyPlayersViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(MyPlayersViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      // Must equal the StringKey on binds exactly, since the key set and the map are matched by
      // this string.
      return "com.lorvinex.gestoraudio.ui.account.MyPlayersViewModel";
    }
  }
}
