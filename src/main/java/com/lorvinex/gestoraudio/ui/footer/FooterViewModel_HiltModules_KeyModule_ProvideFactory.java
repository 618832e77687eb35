/*
 * Hands Dagger the FooterViewModel key string. create() returns a single instance, built when the
 * nested holder class is first loaded. get() forwards to the static provide(), which calls
 * KeyModule.provide() and throws if that call yields null.
 */
package com.lorvinex.gestoraudio.ui.footer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FooterViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static FooterViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(FooterViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final FooterViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FooterViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
