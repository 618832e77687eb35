/*
 * Registers AccountViewModel with Hilt's view-model lookup. BindsModule puts the view model into
 * the map under a string key, and KeyModule adds the same string to the key set. Both strings are
 * the class's fully qualified name and must match exactly, or a lookup by that key finds no
 * binding.
 */
package com.lorvinex.gestoraudio.ui.account;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class AccountViewModel_HiltModules {
  private AccountViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.lorvinex.gestoraudio.ui.account.AccountViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(AccountViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.lorvinex.gestoraudio.ui.account.AccountViewModel";
    }
  }
}
