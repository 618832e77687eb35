/*
 * Gives Dagger the TrialBannerViewModel key string by delegating to KeyModule.provide and throwing
 * if the result is null.
 */
package com.lorvinex.gestoraudio.ui.account;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TrialBannerViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static TrialBannerViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Returns the one shared instance, created lazily inside a holder class. A stateless factory
    // needs no more than one.
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(TrialBannerViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final TrialBannerViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TrialBannerViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
