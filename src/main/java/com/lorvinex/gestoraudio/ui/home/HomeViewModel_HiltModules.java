/*
 * Hooks HomeViewModel into Hilt's ViewModel injection with two Dagger modules. BindsModule maps
 * the fully qualified class name to the ViewModel binding, and KeyModule places the identical name
 * in the key set. Both literals must match for the set entry to line up with the map entry.
 */
package com.lorvinex.gestoraudio.ui.home;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

/**
 * Hilt module for {@link HomeViewModel}
 */
public final class HomeViewModel_HiltModules {
  private HomeViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.lorvinex.gestoraudio.ui.home.HomeViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(HomeViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.lorvinex.gestoraudio.ui.home.HomeViewModel";
    }
  }
}
