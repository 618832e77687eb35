/*
 * Builds HeartbeatWorker instances for a caller that has the Context and WorkerParameters only at
 * run time. The static create methods wrap one Impl in an InstanceFactory, so each lookup of the
 * returned provider yields that same Impl, and every create(...) call goes straight to the shared
 * delegate.
 */
package com.lorvinex.gestoraudio.workers;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

/**
 * Forwards both runtime arguments to HeartbeatWorker_Factory, which adds the injected dependencies.
 */
public final class HeartbeatWorker_AssistedFactory_Impl implements HeartbeatWorker_AssistedFactory {
  private final HeartbeatWorker_Factory delegateFactory;

  HeartbeatWorker_AssistedFactory_Impl(HeartbeatWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public HeartbeatWorker create(Context appContext, WorkerParameters params) {
    return delegateFactory.get(appContext, params);
  }

  public static Provider<HeartbeatWorker_AssistedFactory> create(HeartbeatWorker_Factory delegateFactory) {
    return InstanceFactory.create(new HeartbeatWorker_AssistedFactory_Impl(delegateFactory));
  }

  /**
   * Same result as create(...), typed as Dagger's own Provider.
   */
  public static dagger.internal.Provider<HeartbeatWorker_AssistedFactory> createFactoryProvider(
      HeartbeatWorker_Factory delegateFactory) {
    return InstanceFactory.create(new HeartbeatWorker_AssistedFactory_Impl(delegateFactory));
  }
}
