/*
 * Implements LogWorker_AssistedFactory by forwarding each create call to a LogWorker_Factory. That
 * factory combines the given context and parameters with its injected dependencies.
 */
package com.lorvinex.gestoraudio.workers;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class LogWorker_AssistedFactory_Impl implements LogWorker_AssistedFactory {
  private final LogWorker_Factory delegateFactory;

  LogWorker_AssistedFactory_Impl(LogWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public LogWorker create(Context appContext, WorkerParameters params) {
    return delegateFactory.get(appContext, params);
  }

  /**
   * Wraps one new implementation in an InstanceFactory, so the returned provider yields that same
   * object on every get.
   */
  public static Provider<LogWorker_AssistedFactory> create(LogWorker_Factory delegateFactory) {
    return InstanceFactory.create(new LogWorker_AssistedFactory_Impl(delegateFactory));
  }

  /**
   * Works like create but returns the dagger.internal.Provider type instead. It also builds its
   * own single wrapped instance.
   */
  public static dagger.internal.Provider<LogWorker_AssistedFactory> createFactoryProvider(
      LogWorker_Factory delegateFactory) {
    return InstanceFactory.create(new LogWorker_AssistedFactory_Impl(delegateFactory));
  }
}
