/*
 * Adds FreeTrialViewModel to Hilt's view-model map and its key set. BindsModule binds the view
 * model as a ViewModel under its fully qualified class name, and KeyModule contributes that same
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

public final class FreeTrialViewModel_HiltModules {
  private FreeTrialViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.lorvinex.gestoraudio.ui.account.FreeTrialViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(FreeTrialViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      // This string must stay identical to the StringKey on binds above, since the two are matched
      // when the view model is looked up.
      return "com.lorvinex.gestoraudio.ui.account.FreeTrialViewModel";
    }
  }
}
