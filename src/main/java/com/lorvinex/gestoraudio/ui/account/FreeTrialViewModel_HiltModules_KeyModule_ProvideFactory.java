/*
 * Supplies the FreeTrialViewModel key string to Dagger by delegating to KeyModule.provide and
 * rejecting a null result.
 */
package com.lorvinex.gestoraudio.ui.account;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FreeTrialViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static FreeTrialViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Every caller shares one instance, kept in a holder class that loads on first use. This works
    // because the factory has no state.
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(FreeTrialViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final FreeTrialViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FreeTrialViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
