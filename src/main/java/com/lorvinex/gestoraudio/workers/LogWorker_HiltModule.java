/*
 * Binds LogWorker's assisted factory into a map keyed by the worker's class name, for lookup by
 * that string.
 */
package com.lorvinex.gestoraudio.workers;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface LogWorker_HiltModule {
  @Binds
  @IntoMap
  @StringKey("com.lorvinex.gestoraudio.workers.LogWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(LogWorker_AssistedFactory factory);
}
