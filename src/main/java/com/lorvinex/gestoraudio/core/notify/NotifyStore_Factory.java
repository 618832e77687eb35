/*
 * Builds NotifyStore instances from a Context that the stored provider supplies at get() time.
 * newInstance performs the actual construction and can be used directly when a Context is already
 * in hand.
 */
package com.lorvinex.gestoraudio.core.notify;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NotifyStore_Factory implements Factory<NotifyStore> {
  private final Provider<Context> contextProvider;

  public NotifyStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public NotifyStore get() {
    return newInstance(contextProvider.get());
  }

  public static NotifyStore_Factory create(Provider<Context> contextProvider) {
    return new NotifyStore_Factory(contextProvider);
  }

  public static NotifyStore newInstance(Context context) {
    return new NotifyStore(context);
  }
}
