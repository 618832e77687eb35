/*
 * Registers StoreViewModel with Hilt's view model lookup through two modules. KeyModule adds the
 * class name to the key set, and BindsModule maps that same name to StoreViewModel bound as a
 * ViewModel.
 */
package com.lorvinex.gestoraudio.ui.store;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class StoreViewModel_HiltModules {
  private StoreViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.lorvinex.gestoraudio.ui.store.StoreViewModel";
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * This string key must equal the value from KeyModule.provide, or lookup by key will not find
     * this binding.
     */
    @Binds
    @IntoMap
    @StringKey("com.lorvinex.gestoraudio.ui.store.StoreViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(StoreViewModel vm);
  }
}
