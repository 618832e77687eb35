/*
 * Builds AppNotifier instances from a Context. get() reads the context provider each time it runs
 * and passes the result to newInstance, so the factory keeps only the provider and never a Context
 * of its own.
 */
package com.lorvinex.gestoraudio.core.notify;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppNotifier_Factory implements Factory<AppNotifier> {
  private final Provider<Context> contextProvider;

  public AppNotifier_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AppNotifier get() {
    return newInstance(contextProvider.get());
  }

  public static AppNotifier_Factory create(Provider<Context> contextProvider) {
    return new AppNotifier_Factory(contextProvider);
  }

  public static AppNotifier newInstance(Context context) {
    return new AppNotifier(context);
  }
}
