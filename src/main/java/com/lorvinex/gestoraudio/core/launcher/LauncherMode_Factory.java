/*
 * Builds LauncherMode objects for Dagger. get() asks the stored provider for a Context on each
 * call and passes it to newInstance, so each get() yields a newly constructed LauncherMode.
 */
package com.lorvinex.gestoraudio.core.launcher;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LauncherMode_Factory implements Factory<LauncherMode> {
  private final Provider<Context> contextProvider;

  public LauncherMode_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public LauncherMode get() {
    return newInstance(contextProvider.get());
  }

  public static LauncherMode_Factory create(Provider<Context> contextProvider) {
    return new LauncherMode_Factory(contextProvider);
  }

  public static LauncherMode newInstance(Context context) {
    return new LauncherMode(context);
  }
}
