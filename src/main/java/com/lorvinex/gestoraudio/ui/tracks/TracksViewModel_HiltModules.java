/*
 * Registers TracksViewModel with Hilt's view model lookup through two modules. KeyModule adds the
 * class name to the key set, and BindsModule maps that name to TracksViewModel bound as a
 * ViewModel.
 */
package com.lorvinex.gestoraudio.ui.tracks;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class TracksViewModel_HiltModules {
  private TracksViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.lorvinex.gestoraudio.ui.tracks.TracksViewModel";
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * This key has to match the string from KeyModule.provide, or the map entry and key set will
     * disagree.
     */
    @Binds
    @IntoMap
    @StringKey("com.lorvinex.gestoraudio.ui.tracks.TracksViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(TracksViewModel vm);
  }
}
