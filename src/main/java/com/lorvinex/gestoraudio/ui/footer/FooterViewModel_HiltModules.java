/*
 * Makes FooterViewModel available to Hilt's ViewModel lookup through two Dagger modules.
 * BindsModule binds the class into the ViewModel map keyed by its fully qualified name, and
 * KeyModule contributes the same name to the key set. Changing one string without the other leaves
 * the set and the map out of step.
 */
package com.lorvinex.gestoraudio.ui.footer;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

/**
 * Hilt module for {@link FooterViewModel}
 */
public final class FooterViewModel_HiltModules {
  private FooterViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.lorvinex.gestoraudio.ui.footer.FooterViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(FooterViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.lorvinex.gestoraudio.ui.footer.FooterViewModel";
    }
  }
}
