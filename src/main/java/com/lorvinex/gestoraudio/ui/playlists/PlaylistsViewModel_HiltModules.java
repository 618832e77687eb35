/*
 * Makes PlaylistsViewModel visible to Hilt's view-model lookup. BindsModule puts the injected
 * instance into a ViewModel map under the class's fully qualified name. KeyModule contributes the
 * same name to the set of keys Hilt consults.
 */
package com.lorvinex.gestoraudio.ui.playlists;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class PlaylistsViewModel_HiltModules {
  private PlaylistsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey(value = "com.lorvinex.gestoraudio.ui.playlists.PlaylistsViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(PlaylistsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      // This string must stay identical to the StringKey on BindsModule.binds so that both
      // registrations refer to one view model.
      return "com.lorvinex.gestoraudio.ui.playlists.PlaylistsViewModel";
    }
  }
}
