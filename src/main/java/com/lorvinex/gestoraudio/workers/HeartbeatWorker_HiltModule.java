/*
 * Binds HeartbeatWorker's assisted factory into a map keyed by the worker's class name. A worker
 * factory can then pick the right creator by that string.
 */
package com.lorvinex.gestoraudio.workers;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface HeartbeatWorker_HiltModule {
  @Binds
  @IntoMap
  @StringKey("com.lorvinex.gestoraudio.workers.HeartbeatWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(HeartbeatWorker_AssistedFactory factory);
}
