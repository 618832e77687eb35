/*
 * Declares an assisted factory type that creates LogWorker from a context and worker parameters.
 */
package com.lorvinex.gestoraudio.workers;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface LogWorker_AssistedFactory extends WorkerAssistedFactory<LogWorker> {
}
