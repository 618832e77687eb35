/*
 * Registers InsertionsViewModel with Hilt's ViewModel support through two Dagger modules.
 * BindsModule puts the ViewModel into the ViewModel binding map under its fully qualified class
 * name, and KeyModule adds that same name to the key set. The two literals must stay identical or
 * the key set entry will not match its binding.
 */
package com.lorvinex.gestoraudio.ui.insertions;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

/**
 * Hilt module for {@link InsertionsViewModel}
 */
public final class InsertionsViewModel_HiltModules {
  private InsertionsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.lorvinex.gestoraudio.ui.insertions.InsertionsViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(InsertionsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.lorvinex.gestoraudio.ui.insertions.InsertionsViewModel";
    }
  }
}
