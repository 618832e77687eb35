/*
 * Registers ActivationViewModel with Hilt's ViewModel support through two Dagger modules.
 * BindsModule puts the ViewModel into the map of ViewModel bindings under its fully qualified
 * class name. KeyModule adds that same name to the key set, so both string literals must stay
 * identical for the set entry to match its map entry.
 */
package com.lorvinex.gestoraudio.ui.activation;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

/**
 * Hilt module for {@link ActivationViewModel}
 */
public final class ActivationViewModel_HiltModules {
  private ActivationViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.lorvinex.gestoraudio.ui.activation.ActivationViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(ActivationViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.lorvinex.gestoraudio.ui.activation.ActivationViewModel";
    }
  }
}
