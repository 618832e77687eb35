/*
 * Supplies the InsertionsViewModel key string to Dagger. create() returns one shared instance,
 * which the nested holder class creates when it is first loaded. get() and the static provide()
 * both delegate to KeyModule.provide(), throwing if it returns null.
 */
package com.lorvinex.gestoraudio.ui.insertions;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InsertionsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static InsertionsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(InsertionsViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final InsertionsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new InsertionsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
