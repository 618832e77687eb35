/*
 * Supplies the TracksViewModel key string as a Factory from KeyModule.provide.
 * checkNotNullFromProvides throws if that value is null.
 */
package com.lorvinex.gestoraudio.ui.tracks;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TracksViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  /**
   * One stateless shared instance is returned, created lazily the first time InstanceHolder is
   * used.
   */
  public static TracksViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(TracksViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final TracksViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TracksViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
