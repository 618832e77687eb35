/*
 * Registers SupportViewModel with Hilt's view model lookup through two modules. KeyModule
 * contributes the class name to the key set, and BindsModule maps that name to SupportViewModel
 * bound as a ViewModel.
 */
package com.lorvinex.gestoraudio.ui.support;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class SupportViewModel_HiltModules {
  private SupportViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.lorvinex.gestoraudio.ui.support.SupportViewModel";
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The key here must match the string from KeyModule.provide so that lookup by name reaches
     * this binding.
     */
    @Binds
    @IntoMap
    @StringKey("com.lorvinex.gestoraudio.ui.support.SupportViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(SupportViewModel vm);
  }
}
