/*
 * Registers TrialBannerViewModel for Hilt's view-model lookup. BindsModule places it in the
 * ViewModel map keyed by its fully qualified class name, and KeyModule contributes the identical
 * name to the key set.
 */
package com.lorvinex.gestoraudio.ui.account;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class TrialBannerViewModel_HiltModules {
  private TrialBannerViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.lorvinex.gestoraudio.ui.account.TrialBannerViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(TrialBannerViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      // Has to match the StringKey on binds character for character, or the view model cannot be
      // found by its key.
      return "com.lorvinex.gestoraudio.ui.account.TrialBannerViewModel";
    }
  }
}
