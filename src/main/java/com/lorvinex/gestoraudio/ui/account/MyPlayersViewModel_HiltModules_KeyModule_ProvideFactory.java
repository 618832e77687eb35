/*
 * Hands Dagger the MyPlayersViewModel key string by calling KeyModule.provide and failing if that
 * method ever returns null.
 */
package com.lorvinex.gestoraudio.ui.account;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MyPlayersViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static MyPlayersViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The factory holds no state, so a single instance in a holder class, loaded on first access,
    // serves every caller.
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(MyPlayersViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final MyPlayersViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MyPlayersViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
